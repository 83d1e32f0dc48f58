/*
 * Shows a grid of top-up amounts fetched for the "wechat" channel, and starts a WeChat payment as
 * soon as an amount is tapped. onCreate registers a pay-result receiver built around this
 * activity. It initialises WechatPayTool with this activity before init wires the grid, so the
 * tool is ready before any tap can reach pay. getFeeList fills the adapter asynchronously.
 * onDestroy unregisters the same receiver instance that onCreate registered.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.ChooseMoneyAdapter;
import com.telsario.groundnut.wheatreader.bean.MoneyData;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.PayMoneyRequest;
import com.telsario.groundnut.wheatreader.receive.FinishActivityReceiver;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;
import com.telsario.groundnut.wheatreader.wechatpay.WechatPayTool;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.MyGridView;

import java.util.List;

public class WxPayActivity extends BaseActivity implements View.OnClickListener
{
    private MyGridView myGridView;
    private ChooseMoneyAdapter adapter;
    private Button btnPay;
    private MoneyData checkedMoney;
    /**
     * Kept as a field so onDestroy can unregister exactly the instance registered in onCreate.
     */
    private FinishActivityReceiver payFinishReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.zfb_layout,true);
        payFinishReceiver=new FinishActivityReceiver(this);
        BroadcastComm.rigisterPayResultReceiver(this, payFinishReceiver);
        setActivityTitle("微信充值");
        // Must run before init(): once the grid is wired, a tap calls
        // WechatPayTool.getInstance().pay.
        WechatPayTool.getInstance().init(this);
        init();
    }

    private void init()
    {
        myGridView=(MyGridView)findViewById(R.id.gridview);
        btnPay=(Button)findViewById(R.id.btnPay);
        btnPay.setOnClickListener(this);
        // The pay button stays hidden because picking an amount pays at once; there is no separate
        // confirm step.
        btnPay.setVisibility(View.GONE);
        adapter=new ChooseMoneyAdapter(this);
        myGridView.setAdapter(adapter);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // 选中即支付
                adapter.setPosChecked(position);
                // The checked mark is set first so the tapped amount shows as selected while the
                // payment starts.
                pay(adapter.getItem(position));
            }
        });
        getFeeList();
    }


    private void pay(MoneyData money)
    {
        // A null amount only shows the "please choose an amount" toast and starts no payment.
        if(money==null)
        {
            ToolUtil.Toast(this,"请选择金额");
        }else
        {
            WechatPayTool.getInstance().pay(money);

        }
    }

    private void getFeeList()
    {
        // Only the four-argument onSuccess fills the grid; the three-argument variant ignores its
        // result. Until a response arrives the grid shows whatever the adapter held at
        // construction.
        new PayMoneyRequest().getFees("wechat", new DataLoadedListener()
        {
            @Override
            public void onSuccess(String totalCount, String msg, Object result)
            {

            }

            @Override
            public void onSuccess(String totalCount, String msg, int startindex, Object result)
            {
                // Unchecked cast: the request is expected to deliver a List<MoneyData> for this
                // fee query.
                List<MoneyData> datas= (List<MoneyData>) result;
                adapter.setDatas(datas);
            }

            @Override
            public void onFailure(String totalCount, String msg)
            {
                ToolUtil.Toast(WxPayActivity.this, "获取费用列表失败!");
            }
        });
    }

    public static void launchActivity(Context context)
    {
        // The intent carries no extras; the activity loads its own fee list on creation.
        Intent intent=new Intent(context,WxPayActivity.class);
        context.startActivity(intent);
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            default:
                break;

        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered would throw, so the two calls must stay together.
        unregisterReceiver(payFinishReceiver);
    }


}
