/*
 * Alipay top-up screen that, on creation, loads the fee options for the "alipay" channel into a
 * grid. Tapping an option marks it checked and immediately starts a payment for that amount
 * through AlipayTool. The payment callback maps the returned status to a toast and closes the
 * screen only on the success status.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.ChooseMoneyAdapter;
import com.telsario.groundnut.wheatreader.alipay.AlipayListener;
import com.telsario.groundnut.wheatreader.alipay.AlipayTool;
import com.telsario.groundnut.wheatreader.bean.MoneyData;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.PayMoneyRequest;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.MyGridView;

import java.util.List;

public class AlipayActivity extends BaseActivity implements
		View.OnClickListener {

	private MyGridView myGridView;
	private ChooseMoneyAdapter adapter;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zfb_layout, true);
		setActivityTitle("支付宝充值");
		myGridView = (MyGridView) findViewById(R.id.gridview);
	
		adapter = new ChooseMoneyAdapter(this);
		myGridView.setAdapter(adapter);
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				adapter.setPosChecked(position);
				// There is no confirm step, so each tap starts a new payment; pay() rejects a null
				// item with a prompt instead.
				pay(adapter.getItem(position));

			}
		});

		getFeeList();
	}

	/**
	 * 获取充值列表
	 */
	private void getFeeList() {
		PayMoneyRequest req = new PayMoneyRequest();
		req.getFees("alipay", new DataLoadedListener() {

			@Override
			public void onSuccess(String code, String msg, int toatlCount,
					Object data) {
				// Only this four-argument onSuccess fills the grid, and the cast assumes the
				// request delivers a List of MoneyData here.
				@SuppressWarnings("unchecked")
				List<MoneyData> data2=(List<MoneyData>) data;
				adapter.setDatas(data2);
			}
			@Override
			public void onSuccess(String code, String msg, Object data) {
				
			}

			@Override
			public void onFailure(String code, String msg) {
				// On failure the grid stays empty and only a toast is shown.
				ToolUtil.Toast(AlipayActivity.this, "获取费用列表失败!");
			}
		});

		
	}

	public static void launchActivity(Context context) {
		Intent intent = new Intent(context, AlipayActivity.class);
		context.startActivity(intent);
	}

	private void pay(MoneyData data) {
		if (data == null) {
			ToolUtil.Toast(this, "请选择金额");
			return;
		}

		AlipayTool tool = new AlipayTool(this);
		// Passes data.id, the fixed subject and body text, and data.money to AlipayTool, which
		// reports back through payFinish.
		tool.pay(data.id, "花生充值", "花生充值", data.money,
				new AlipayListener() {

					@Override
					public void payFinish(String resultStatus, String result) {
						// "9000" toasts success and finishes; "8000" says the result is still
						// being confirmed and keeps the screen open; "6002" reports a network
						// failure; any other status shows nothing.
						if ("9000".equals(resultStatus)) {
							ToolUtil.Toast(AlipayActivity.this,
									"充值成功,余额数值未改变请稍后手动刷新!");
							finish();
						} else if ("8000".equals(resultStatus)) {
							ToolUtil.Toast(AlipayActivity.this,
									"结果正在确认中,请稍后手动刷新确认!");
						} else if ("6002".equals(resultStatus)) {
							ToolUtil.Toast(AlipayActivity.this, "网络连接失败!");
						}
					}
				});
	}
}
