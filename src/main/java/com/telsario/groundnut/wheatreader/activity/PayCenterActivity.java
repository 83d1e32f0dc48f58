/*
 * Shows three recharge channels, alipay, wechat and rdo, as pages of a ViewPager kept in step with
 * a RadioGroup tab bar and a sliding indicator image. Each page has its own ChooseMoneyAdapter,
 * filled by getFeeList for its type. Tapping an alipay or wechat amount hands off to
 * NowPayUtil.gotoPay. Tapping an rdo amount first requests an order, then opens a popup where the
 * user gets an SMS code (orderMonthly) and submits it (checkVerCode); these must run in that
 * order, because each step stores the id the next one sends (order, then oid). A self-reposting
 * Runnable on woCodeHandler drives the resend countdown, and the pay-result receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.ChooseMoneyAdapter;
import com.telsario.groundnut.wheatreader.adapter.MyPagerAdapter;
import com.telsario.groundnut.wheatreader.bean.MoneyData;
import com.telsario.groundnut.wheatreader.bean.PayOrderInfo;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.PayMoneyRequest;
import com.telsario.groundnut.wheatreader.http.request.PayOrderRequest;
import com.telsario.groundnut.wheatreader.http.request.RdoCheckVercodeRequest;
import com.telsario.groundnut.wheatreader.http.request.RdoGetVercodeRequest;
import com.telsario.groundnut.wheatreader.receive.FinishActivityReceiver;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;
import com.telsario.groundnut.wheatreader.utils.LoadingErrorUtils;
import com.telsario.groundnut.wheatreader.utils.NowPayUtil;
import com.telsario.groundnut.wheatreader.wechatpay.WechatPayTool;
import com.telsario.groundnut.wheatreader.widget.MyViewPage;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.MyGridView;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class PayCenterActivity extends BaseActivity implements View.OnClickListener{

    private RadioGroup rgTab;
    private ImageView ivMoving;
    private MyViewPage myViewPager;
    private MyGridView mRdoGridView,myWeChatGridView,myAlipayGridView;
    /**
     * Width in pixels of one tab, a third of the screen; the indicator sits at 0, 1x or 2x this
     * value.
     */
    private int ivMovingW;
    /**
     * Current x offset of the indicator in pixels. The animation only draws the view shifted and
     * never moves its layout, so the next animation has to start from here rather than from 0.
     */
    private int lastX = 0;

    private ChooseMoneyAdapter rdoAdapter,wechatAdapter,alipayAdapter;

    /**
     * goodsid of the last tapped rdo amount; sent as FeeId when a code is requested.
     */
    private String payId;

    /**
     * Filled by initAliPay, initWechatPay and initRdoPay in that call order, so page 0 is alipay,
     * 1 is wechat and 2 is rdo, matching the tab and page handlers.
     */
    private List<View> viewList; //parent viewpage add child
    protected PopupWindow mCodePopupWindow;//验证码输入框
    protected View popCodeCheckView;
    protected Button btWoCodeOK, btWoCodeCancel;
    protected TextView tvWoGetVercode;
    protected EditText etWoPhoneNum, etWoCode;

    /**
     * Seconds left before another code can be requested; updateTimer counts it down and
     * orderMonthly resets it to 60.
     */
    private int getWoValidateCodeTime = 60;// 沃费验证码获取时间
    /**
     * Order id returned by a successful code request and sent by checkVerCode; stays empty until
     * such a request succeeds.
     */
    private String oid = "";

    private FinishActivityReceiver payReceiver;

    /**
     * Set only when getPayOrderInfo succeeds, which is also the only place the popup opens, so
     * orderMonthly can read order.orderid.
     */
    private PayOrderInfo order;
    private boolean isPayAble = true;
    protected Handler woCodeHandler = new Handler();//验证码handler
    /**
     * Reposts itself before updating, so it ticks every second until removeCallbacks runs;
     * updateTimer removes it at zero, cancelling the tick just posted.
     */
    private Runnable woCodeRunnable = new Runnable() {
        @Override
        public void run() {
            woCodeHandler.postDelayed(woCodeRunnable, 1000);
            updateTimer();
        }
    };
    public static void launchActivity(Context context){
        context.startActivity(new Intent(context,PayCenterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_center_layout, true);
        setActivityTitle("选择充值方式");
        // Both payment SDK helpers are initialised before any amount can be tapped, since gotoPay
        // may be called from the grids.
        IpaynowPlugin.getInstance().init(this).unCkeckEnvironment();
        WechatPayTool.getInstance().init(this);
        // Registered here and unregistered in onDestroy, so the two must stay paired.
        payReceiver = new FinishActivityReceiver(this);
        BroadcastComm.rigisterPayResultReceiver(this, payReceiver);
        viewList = new ArrayList<>();
        // When the network closes, the error view logic is rerun through loadingError.
        setmListener(new MNetworkChangeListener());
        // Pages must be added to viewList before initViewPager builds its adapter from it. The tab
        // listener set in initTab reads myViewPager only when it fires, after initViewPager has
        // assigned it.
        initAliPay();
        initWechatPay();
        initRdoPay();
        initCodePop();
        initTab();
        initViewPager();
        // Hands the error layout and retry button to LoadingErrorUtils; both of its callbacks
        // fetch all three fee lists.
        loadingError();
    }
    /**
     * Only close() acts; open() leaves the screen as it is.
     */
    public class MNetworkChangeListener implements NetworkChangeListener{

        @Override
        public void open() {

        }

        @Override
        public void close() {
            loadingError();
        }

    }

    /**
     * Sizes the indicator to one tab and makes each tab switch its page, fetch its list if still
     * empty and slide the indicator.
     */
    private void initTab() {
        ivMoving = ((ImageView) findViewById(R.id.iv_moving));
        // For example, a 1080 px wide display gives 360, so the indicator offsets are 0, 360 and
        // 720.
        ivMovingW = getWindowManager().getDefaultDisplay().getWidth() / 3;
        ivMoving.getLayoutParams().width = ivMovingW;

        rgTab = (RadioGroup) findViewById(R.id.rgTab);
        rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbHotCommunity:
                        myViewPager.setCurrentItem(0);
                        // Fetching only while the adapter is empty means a list that failed or has
                        // not arrived is retried on the next tab choice, but a loaded list is not
                        // fetched again.
                        if(alipayAdapter.isEmpty()){
                            getFeeList("alipay");
                        }
                        // No animation when the indicator is already at the target, e.g. tapping
                        // the first tab while lastX is 0.
                        if (lastX != 0)
                            itemMovingTo(lastX, 0);
                        lastX = 0;
                        break;
                    case R.id.rbReward:
                        myViewPager.setCurrentItem(1);
                        if(wechatAdapter.isEmpty()){
                            getFeeList("wechat");
                        }
                        if (lastX != ivMovingW){
                            itemMovingTo(lastX, ivMovingW);
                        }

                        lastX = ivMovingW;
                        break;
                    case R.id.rbHf:
                        myViewPager.setCurrentItem(2);
                        if(rdoAdapter.isEmpty()){
                            getFeeList("rdo");
                        }
                        if (lastX != ivMovingW * 2)
                            itemMovingTo(lastX, ivMovingW * 2);
                        lastX = ivMovingW * 2;
                        break;
                }
            }
        });
    }
    /**
     * Builds the pager over viewList and keeps the tab bar in step with swipes.
     */
    private void initViewPager() {

        myViewPager = (MyViewPage)findViewById(R.id.viewPager);

        MyPagerAdapter adapter = new MyPagerAdapter(viewList);

        myViewPager.setAdapter(adapter);

        myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking the radio button fires the tab listener above, which slides the
                // indicator to match the swiped page.
                if (position == 0) {
                    if(alipayAdapter.isEmpty()){
                        getFeeList("alipay");
                    }
                    rgTab.check(R.id.rbHotCommunity);
                } else if (position == 1) {
                    if(wechatAdapter.isEmpty()){
                        getFeeList("wechat");
                    }
                    rgTab.check(R.id.rbReward);

                } else if (position == 2) {
                    rgTab.check(R.id.rbHf);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 初始化微信支付
     */
    private void initWechatPay() {
        // Each channel inflates its own copy of the shared grid layout, so the three grids and
        // adapters are independent.
        View view = LayoutInflater.from(this).inflate(R.layout.pay_gridview, null);
        myWeChatGridView = (MyGridView)view.findViewById(R.id.gridview);
        wechatAdapter = new ChooseMoneyAdapter(this);
        myWeChatGridView.setAdapter(wechatAdapter);
        myWeChatGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the chosen amount, then pays only if the package named here is found by
                // isAppInstalled; otherwise a toast asks the user to install it.
                wechatAdapter.setPosChecked(position);
                boolean isInstall = isAppInstalled(PayCenterActivity.this, "com.tencent.mm");
                if(isInstall){
                    WechatPay(wechatAdapter.getItem(position));
                }else{
                    ToolUtil.Toast(PayCenterActivity.this, "请安转6.0.2及以上版本微信客户端!");
                }
            }
        });
        viewList.add(view);
    }
    /**
     * 初始化支付宝支付
     */
    private void initAliPay() {
        View view = LayoutInflater.from(this).inflate(R.layout.pay_gridview, null);
        myAlipayGridView = (MyGridView)view.findViewById(R.id.gridview);
        alipayAdapter = new ChooseMoneyAdapter(this);
        myAlipayGridView.setAdapter(alipayAdapter);
        myAlipayGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The alipay channel needs no install check and goes straight to payment.
                alipayAdapter.setPosChecked(position);
                payAlipay(alipayAdapter.getItem(position));

            }
        });
        viewList.add(view);
    }
    /**
     * 初始化话费支付
     */
    private void initRdoPay() {
        View view = LayoutInflater.from(this).inflate(R.layout.pay_gridview, null);
        mRdoGridView = (MyGridView)view.findViewById(R.id.gridview);
        rdoAdapter = new ChooseMoneyAdapter(this);
        mRdoGridView.setAdapter(rdoAdapter);
        mRdoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // payId is kept for the later code request; the popup opens only after the order
                // request succeeds.
                rdoAdapter.setPosChecked(position);
                payId = rdoAdapter.getItem(position).goodsid;
                getPayOrderInfo(rdoAdapter.getItem(position).id, "话费支付", rdoAdapter.getItem(position).fee);

            }
        });
        viewList.add(view);
    }
    private void loadingError() {
        LoadingErrorUtils utils = new LoadingErrorUtils();
        utils.loadingError(this, (LinearLayout) findViewById(R.id.loadingError), (Button) findViewById(R.id.btnLoading), new LoadingErrorUtils.LoadingErrorListener() {
            @Override
            public void loading() {
                // Both callbacks fetch every channel's list, not only the visible one.
                getFeeList("alipay");
                getFeeList("wechat");
                getFeeList("rdo");
            }

            @Override
            public void loadingSuccess() {
                getFeeList("alipay");
                getFeeList("wechat");
                getFeeList("rdo");
            }
        });
    }
    /**
     * 获取费用列表
     * @param type
     */
    private void getFeeList(final String type){
        PayMoneyRequest request = new PayMoneyRequest();
        request.getFees(type , new DataLoadedListener() {
            @Override
            public void onSuccess(String flag, String message, Object result) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String flag, String message, int total, Object result) {
                // Unchecked cast: the request is expected to deliver a List of MoneyData for this
                // callback.
                List<MoneyData> data = (List<MoneyData>)result;
                if("alipay".equals(type)){
                    alipayAdapter.setDatas(data);
                }else if("wechat".equals(type)){
                    wechatAdapter.setDatas(data);
                }else if ("rdo".equals(type)){
                    rdoAdapter.setDatas(data);
                }
            }

            @Override
            public void onFailure(String flag, String message) {
                // Failure only shows a toast; the adapter stays empty, so the next tab or page
                // choice retries.
                ToolUtil.Toast(PayCenterActivity.this, "获取费用列表失败!");
            }
        });
    }
    /**
     * 标签指示条偏移动画效果
     * @param startX
     * @param toX
     */
    private void itemMovingTo(float startX, float toX){
        TranslateAnimation mTranslateAnim = new TranslateAnimation(startX, toX, 0, 0);
        mTranslateAnim.setDuration(150);
        mTranslateAnim.setFillEnabled(true);
        mTranslateAnim.setFillAfter(true);
        ivMoving.startAnimation(mTranslateAnim);
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        // Handles the three popup controls wired in initCodePop.
        switch (v.getId()){
            case R.id.tvWoGetVercode:
                // 获取验证码
                String phone = etWoPhoneNum.getText().toString();
                // An empty phone number stops the request before the countdown starts.
                if(StringUtil.isEmpty(phone)){
                    ToolUtil.Toast(this, "请输入手机号！");
                    return;
                }
                // The phone number and payId go to orderMonthly together with a fixed channel
                // value.
                orderMonthly("YOUR_RDO_SIGN_KEY", phone, payId, "314");
                break;
            case R.id.btWoCodeOK:
                String code = etWoCode.getText().toString();
                if(StringUtil.isEmpty(code)){
                    ToolUtil.Toast(this, "请输入验证码！");
                    return;
                }
                // Sends the code with oid from the last successful code request; if none
                // succeeded, oid is still empty.
                checkVerCode("YOUR_RDO_SIGN_KEY", code, oid,new RdoCheckVercodeRequest.RdoCheckVercodeListener() {

                    @Override
                    public void success(String code, String message) {
                        String info = "";
                        // Code "0" means the payment was confirmed: the popup is closed and the
                        // activity finishes.
                        if("0".equals(code)){
                            info="验证成功";
                            dismissCodePopUp();
                            finish();
                        }else{
                            String errorMsg = null;
                            if(StringUtil.isEmpty(errorMsg)){
                                info = "错误码：" + code
                                        + ",错误信息：" + "验证失败";
                            }else{
                                info = "错误码：" + code
                                        + ",错误信息：" + errorMsg;
                            }

                        }
                        ToolUtil.Toast(PayCenterActivity.this, info);
                    }

                    @Override
                    public void fail(int errorId, String message) {
                        // Transport failure leaves the popup open so the user can retry.
                        ToolUtil.Toast(PayCenterActivity.this, "验证失败，请检查网络后重试");
                    }
                });
                break;
            case R.id.btWoCodeCancel:
                dismissCodePopUp();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(payReceiver != null){
            unregisterReceiver(payReceiver);
        }
        if (woCodeHandler != null)
            woCodeHandler.removeCallbacksAndMessages(null);
    }
    /**
     * 获取订单号
     * @param reqsn 请求ID
     * @param title 标题
     * @param betMoney 金额
     */
    private void getPayOrderInfo(String reqsn,String title,int betMoney){
        PayOrderRequest orderRequest = new PayOrderRequest();
        orderRequest.getOder(reqsn,"rdo", title ,betMoney + "" ,"6666", new DataLoadedListener() {
            @Override
            public void onSuccess(String flag, String message, int total, Object result) {
            }

            @Override
            public void onSuccess(String flag, String message, Object result) {
                // A null result is treated like a failure, so order keeps its previous value and
                // the popup stays hidden.
                if(null != result){
                    order = (PayOrderInfo)result;
                    showCodePopUp(popCodeCheckView);
                }else{
                    ToolUtil.Toast(PayCenterActivity.this, "订单生成失败!");
                }
            }

            @Override
            public void onFailure(String flag, String message) {
                ToolUtil.Toast(PayCenterActivity.this, "订单生成失败!");

            }
        });
    }
    /**
     * 获取验证码
     * @param key
     * @param phone
     * @param orderId
     */
    private void orderMonthly(String key, String phone,String orderId,String chanlID){
        getWoValidateCodeTime = 60;
        // The first tick comes after 100 ms, so the label changes to 59 almost at once, then once
        // a second.
        woCodeHandler.postDelayed(woCodeRunnable, 100);
        tvWoGetVercode.setText("60");
        tvWoGetVercode.setEnabled(false);
        tvWoGetVercode.setSelected(true);

        RdoGetVercodeRequest request = new RdoGetVercodeRequest();
        RequestParams params = new RequestParams();
        String time = ToolUtil.getTime();
        params.put("Mobile", phone);
        params.put("FeeId", orderId);
        params.put("ChannelId", chanlID);
        // order is non-null here because this path is reachable only from the popup, which opens
        // after an order is stored.
        params.put("MyOrderId", order.orderid);
        params.put("Time", time);
        // Sign is the lowercase MD5 of the fields joined by "#" in a fixed order:
        // phone#fee#channel#orderid#time#key; the receiving service checks this order, so changing
        // it breaks the signature.
        params.put("Sign", ToolUtil.getMD5((phone + "#" + orderId + "#" + chanlID + "#"+order.orderid +"#" + time + "#" + key)
                .getBytes()).toLowerCase());
        request.post("http://rdo.unidian.com/VerificationCode.aspx", params, new RdoGetVercodeRequest.RdoGeVercodeListener() {
            @Override
            public void success(String resultCode, String resultOid, String phone) {
                String info = "";
                // Only a "0" result stores the returned oid; any other code stops the countdown
                // and re-enables the button.
                if("0".equals(resultCode)){
                    info="验证码下发成功";
                    oid = resultOid;
                }else{
                    String errorMsg = "";
                    if(StringUtil.isEmpty(errorMsg)){
                        info = "错误码：" + resultCode
                                + ",错误信息：" + "验证码下发失败";
                    }else{
                        info = "错误码：" + resultCode
                                + ",错误信息：" + errorMsg;
                    }
                    tvWoGetVercode.setText(60 + "");
                    tvWoGetVercode.setEnabled(true);
                    tvWoGetVercode.setText("获取验证码");
                    woCodeHandler.removeCallbacks(woCodeRunnable);
                }

                ToolUtil.Toast(PayCenterActivity.this, info);
            }

            @Override
            public void fail(int errorId, String message) {
                // Network failure restores the button at once instead of waiting for the
                // countdown.
                woCodeHandler.removeCallbacks(woCodeRunnable);
                tvWoGetVercode.setEnabled(true);
                tvWoGetVercode.setSelected(false);
                tvWoGetVercode.setText("获取验证码");
                ToolUtil.Toast(PayCenterActivity.this, "验证码下发失败");
            }
        });
    }
    /**
     * Confirms the payment by posting the SMS code; the Sign is the lowercase MD5 of
     * orderId#verCode#time#key, in that order.
     */
    private void checkVerCode(String key,
                              String verCode,String orderId, RdoCheckVercodeRequest.RdoCheckVercodeListener callBack) {
        String time = ToolUtil.getTime();
        RdoCheckVercodeRequest request = new RdoCheckVercodeRequest();
        RequestParams params = new RequestParams();
        params.put("OrderId", orderId);
        params.put("Paymentcodesms", verCode);
        params.put("Time", time);
        params.put(
                "Sign",
                ToolUtil.getMD5(
                        (orderId + "#" + verCode + "#" + time + "#" + key)
                                .getBytes()).toLowerCase());
        request.post("http://rdo.unidian.com/ConfirmPayment.aspx", params,
                callBack);
    }
    /**
     * Shows the prebuilt code view as a full-screen popup; any exception while showing it only
     * produces a toast.
     */
    protected void showCodePopUp(View parent) {
        try {
            mCodePopupWindow = new PopupWindow(parent,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Focusable so the two EditTexts can receive keyboard input.
            mCodePopupWindow.setFocusable(true);
            mCodePopupWindow.setOutsideTouchable(true);
            // A background drawable is set so the popup window handles touch and back-key
            // dismissal.
            mCodePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mCodePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
        } catch (Exception e) {
            Toast.makeText(this, "加载中……", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Resets the inputs and the resend button, stops the countdown and closes the popup if it is
     * showing; used by Cancel and after a confirmed payment.
     */
    protected void dismissCodePopUp() {
        tvWoGetVercode.setText(60 + "");
        etWoPhoneNum.setText("");
        etWoCode.setText("");
        tvWoGetVercode.setEnabled(true);
        tvWoGetVercode.setText("获取验证码");
        woCodeHandler.removeCallbacks(woCodeRunnable);
        if (mCodePopupWindow != null && mCodePopupWindow.isShowing()) {
            mCodePopupWindow.dismiss();
        }

    }
    /**
     * Inflates the popup content once; showCodePopUp reuses this view each time, and all three
     * controls route to onClick.
     */
    private void initCodePop() {
        popCodeCheckView = getLayoutInflater().inflate(R.layout.layout_pop_codecheck, null);
        etWoPhoneNum = (EditText) popCodeCheckView.findViewById(R.id.etWoPhoneNum);
        etWoCode = (EditText) popCodeCheckView.findViewById(R.id.etWoCheckCode);
        tvWoGetVercode = (TextView) popCodeCheckView.findViewById(R.id.tvWoGetVercode);
        btWoCodeOK = (Button) popCodeCheckView.findViewById(R.id.btWoCodeOK);
        btWoCodeCancel = (Button) popCodeCheckView.findViewById(R.id.btWoCodeCancel);
        tvWoGetVercode.setOnClickListener(this);
        btWoCodeOK.setOnClickListener(this);
        btWoCodeCancel.setOnClickListener(this);
    }

    /**
     * Counts one second down per tick. Starting at 60, ticks show 59 down to 0; on the next tick
     * the count is 0, so the runnable is removed, the count is reset to 60 and the button is
     * re-enabled.
     */
    private void updateTimer() {
        boolean isTimeDown = false;
        if (getWoValidateCodeTime > 0) {
            isTimeDown = true;
            getWoValidateCodeTime--;
            tvWoGetVercode.setText(getWoValidateCodeTime + "");
            tvWoGetVercode.setEnabled(false);
            tvWoGetVercode.setSelected(true);
        }

        if (!isTimeDown) {
            woCodeHandler.removeCallbacks(woCodeRunnable);
            getWoValidateCodeTime = 60;
            tvWoGetVercode.setText("获取验证码");
            tvWoGetVercode.setEnabled(true);
            tvWoGetVercode.setSelected(false);
        }
    }

    /**
     * 支付宝支付
     * @param o
     */
    private void payAlipay(MoneyData o){
        // Passes the item id, the alipay channel name, the amount as a string and two fixed values
        // to the pay helper.
        NowPayUtil.gotoPay(this, o.id, "paynow_alipay", o.money + "", "1111", "12");
    }
    /**
     * 微信支付
     */
    private void WechatPay(MoneyData o){
        // Same call as payAlipay but with the wechat channel name and its own fixed values.
        NowPayUtil.gotoPay(this, o.id, "paynow_wechat", o.money + "", "3333", "13");
    }
    /**
     * 判断应用是否已安装
     * @param context 上下文
     * @param pageName 应用程序的包名
     * @return true安装 false未安装
     */
    public boolean isAppInstalled(Context context, String pageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        List<String> appNames = new ArrayList<String>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String appName = packageInfos.get(i).packageName;
                appNames.add(appName);
            }
        }
        return appNames.contains(pageName);
    }
}
