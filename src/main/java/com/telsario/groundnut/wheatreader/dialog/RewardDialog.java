/*
 * Lets the user tip a book with either a preset amount picked from a grid loaded from the server,
 * or a custom amount that is typed or stepped with plus and minus. The two sources are kept
 * exclusive: the preset count lives in gvCheckMoney and the typed count in money, and choosing one
 * clears the other. On the gift button the sum is multiplied by 10 and compared with the balance;
 * a shortfall opens RechargeDialog, otherwise the reward is posted and the result is reported
 * through OnGiftListener. While the dialog is started, a pay-result receiver refreshes the shown
 * balance. The receiver is registered in the constructor and in onStart, and released on stop, on
 * back or when a gift is sent.
 */
package com.telsario.groundnut.wheatreader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.RewardGridViewAdapter;
import com.telsario.groundnut.wheatreader.bean.RewardPropsData;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.dao.UserDao;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;
import com.telsario.groundnut.wheatreader.http.request.GetUserInfoRequest;
import com.telsario.groundnut.wheatreader.http.request.RewardPropsListRequest;
import com.telsario.groundnut.wheatreader.http.request.RewardRequest;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;
import com.telsario.pzlibrary.data.BaseData;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.MyGridView;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 打赏对话框
 */
public class RewardDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

    private TextView tvMyMoney;
    private Context mContext;
    private Activity mActivity;
    private EditText tvMoney;
    private MyGridView gvMoeny;
    private ImageView ivMinus, ivAdd;
    private Button btnGift;
    /**
     * Custom amount; onTextChanged derives it again from the field after each edit.
     */
    private int money = 0;
    /**
     * Count of the selected preset, or 0 when none is selected; it starts as the first preset's
     * count and is reset whenever the text field changes.
     */
    private int gvCheckMoney = 0;
    private RewardGridViewAdapter mAdapter;
    private List<RewardPropsData> list = new ArrayList<>();
    /**
     * One flag per preset, in list order, handed to the adapter with the list; only the first
     * starts true.
     */
    private Vector<Boolean> checks = new Vector<>();
    private String bid;
    private TextView tvPrompt;
    private UserInfo uinfo;
    private RechargeReceiver rechargeReceiver;
    /**
     * Tracks whether rechargeReceiver is currently registered, so register and unregister each run
     * only when needed.
     */
    private boolean receiverRegistered;
    private OnGiftListener listener;

    public OnGiftListener getListener() {
        return listener;
    }

    public void setListener(OnGiftListener listener) {
        this.listener = listener;
    }

    public int getGvCheckMoney() {
        return gvCheckMoney;
    }

    public void setGvCheckMoney(int gvCheckMoney) {
        this.gvCheckMoney = gvCheckMoney;
    }

    /**
     * An inner class, so it can update this dialog's balance text.
     */
    public class RechargeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("pay_result");
            // Only a non-blank result equal to the compared code refreshes the balance, which is
            // read again from ChatReaderApplication.userInfo; anything else, including a missing
            // extra, shows a failure toast.
            if(StringUtil.isNotBlank(result)&&result.equals("9000")) {

                uinfo = ChatReaderApplication.userInfo;
                String money = String.format(mContext.getResources().getString(R.string.my_money),uinfo.fee);
                tvMyMoney.setText(Html.fromHtml(money));
            }else{
                ToolUtil.Toast(mContext,"充值失败");
            }

        }
    }

    public RewardDialog(Activity mActivity, Context mContext, String bid) {
        super(mContext, R.style.MyDialog);
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.bid = bid;
        ToolUtil.initDisplayMetrics(this.mActivity);

        rechargeReceiver = new RechargeReceiver();
        // This receiver is registered at construction. It is unregistered whenever the dialog
        // stops, and registered again when it is shown again.
        BroadcastComm.rigisterPayResultReceiver(mActivity,rechargeReceiver);
        receiverRegistered = true;
    }

    /**
     * Called from onStop, from the back key and from the gift path with enough balance; the flag
     * turns later calls into no-ops.
     */
    private void releaseRechargeReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            mActivity.unregisterReceiver(rechargeReceiver);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag stops a second registration on the first show, since the constructor has
        // already registered.
        if (!receiverRegistered) {
            BroadcastComm.rigisterPayResultReceiver(mActivity, rechargeReceiver);
            receiverRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        releaseRechargeReceiver();
    }

    private void getUserInfo() {
        // Fetches the user from the server; a failure is ignored, and the balance text keeps its
        // current value.
        new GetUserInfoRequest().getUser(new GetUserInfoRequest.GetUserInfoListener() {
            @Override
            public void fail(int errorCode, String msg) {

            }

            @Override
            public void success(int sCode, UserInfo uInfo) {
                // These login fields are copied from the current object onto the fetched one
                // before it replaces the global user and is saved through UserDao.
                uInfo.platform = uinfo.platform;
                uInfo.openId = uinfo.openId;
                uInfo.token = uinfo.token;
                uInfo.lastLoginType = uinfo.lastLoginType;
                uInfo.pwd = uinfo.pwd;
                ChatReaderApplication.userInfo = uInfo;
                uinfo = uInfo;
                UserDao.getInstance(mActivity).insertOrUpdateUser(uInfo);
                String money = String.format(mContext.getResources().getString(R.string.my_money),uInfo.fee);
                tvMyMoney.setText(Html.fromHtml(money));
            }

        });
    }

    private void initData() {
        RequestParams param = new RequestParams();
        param.put("PropsId", 1);
        new RewardPropsListRequest().get("http://api.reader.example/product/props/shortcutlist.aspx", param, new RewardPropsListRequest.RewardPropsListListener() {
            @Override
            public void fail(int errorCode, String msg) {
            }

            @Override
            public void success(int sCode, List<RewardPropsData> list) {
                // The first preset is checked by default and sets gvCheckMoney: counts 5, 10 and
                // 20 give flags true, false, false and gvCheckMoney 5. An empty or null list
                // leaves the grid unchanged.
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (i == 0) {
                            checks.add(true);
                            gvCheckMoney = list.get(i).getCount();
                        } else {
                            checks.add(false);
                        }
                    }
                    mAdapter.update(list, checks);
                    // If the user typed an amount before the list arrived, the default preset is
                    // unchecked so the typed amount stays the only choice.
                    if (!StringUtil.isEmpty(tvMoney.getText().toString())) {
                        mAdapter.unCheck();
                        gvCheckMoney = 0;
                    }
                }
            }
        });
    }

    private void initView() {
        ivMinus = (ImageView) findViewById(R.id.ivMinus);
        ivAdd = (ImageView) findViewById(R.id.ivAdd);
        tvMoney = (EditText) findViewById(R.id.tvDasMoney);
        gvMoeny = (MyGridView) findViewById(R.id.gv);
        tvMyMoney = (TextView) findViewById(R.id.tvMyMoney);
        tvPrompt = (TextView) findViewById(R.id.tvPrompt);
        btnGift = (Button) findViewById(R.id.btnGift);
        String text = String.format(mContext.getResources().getString(R.string.das_prompt),10);
        tvPrompt.setText(text);
        ivMinus.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        btnGift.setOnClickListener(this);
        // From here on, every change to the field runs onTextChanged, including the setText calls
        // in onClick and onItemClick.
        tvMoney.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMinus:
                tvMoney.setCursorVisible(true);
                // The value is only decremented when the field has text. At zero, the field is
                // cleared, the minus button is disabled and the hint is shown; "0" is never written.
                if (StringUtil.isNotBlank(tvMoney.getText().toString())) {
                    money--;
                }
                if (money == 0) {
                    tvMoney.setText("");
                    ivMinus.setEnabled(false);
                    tvMoney.setHint(R.string.txv_default);
                } else {
                    // This setText runs onTextChanged, which parses the same number back into
                    // money and clears any preset.
                    tvMoney.setText(String.valueOf(money));
                }
                break;
            case R.id.tvDasMoney:
                tvMoney.setCursorVisible(true);
                break;
            case R.id.ivAdd:
                tvMoney.setCursorVisible(true);
                // Stepping up switches to the custom amount, so any preset selection is cleared
                // first.
                mAdapter.unCheck();
                if (!ivMinus.isEnabled()) {
                    ivMinus.setEnabled(true);
                }
                if (gvCheckMoney != 0) {
                    gvCheckMoney = 0;
                }
                // Starting from an empty field, money becomes 1 and the field shows 1.
                money++;
                tvMoney.setText(String.valueOf(money));
                break;
            case R.id.btnGift:
                //打赏按钮
                if (money == 0 && gvCheckMoney == 0) {
                    ToolUtil.Toast(mContext,"请选择金额！");
                }else {
                    // The sum is in the same units as the preset counts, and the cost check
                    // multiplies it by 10. With money 3 and no preset, allMoney is 3 and the cost
                    // is 30: a fee of 25 opens RechargeDialog with 30, while a fee of 30 sends
                    // reward(3).
                    int allMoney = money + gvCheckMoney;
                    // With no user info, the click does nothing.
                    if(uinfo!=null) {
                        if (allMoney * 10 > uinfo.fee) {
                            //余额不足
                            RechargeDialog dialog = new RechargeDialog(mActivity, mContext);
                            dialog.setmPraiseMoney(allMoney * 10);
                            dialog.show();
                        } else {
                            //余额充足
                            reward(allMoney);
                            // Released before dismiss; the flag makes the onStop call that follows
                            // a no-op.
                            releaseRechargeReceiver();
                            dismiss();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width is 90% of the screen width in integer math, so 1080 * 9 / 10 = 972.
        params.width = BaseData.ScreenWidth * 9 / 10;
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_reward, null), params);
        // Starts from the application's user; getUserInfo replaces it when the server answers.
        uinfo = ChatReaderApplication.userInfo;
        initView();
        initData();
        getUserInfo();
        // The adapter receives this dialog as well as the context.
        mAdapter = new RewardGridViewAdapter(this, mContext);
        gvMoeny.setAdapter(mAdapter);
        gvMoeny.setOnItemClickListener(this);
        tvMoney.setOnClickListener(this);
    }

    // 打赏
    private void reward(final int money) {
        RequestParams param = new RequestParams();
        // PropsCount is the unmultiplied amount, while the balance check used ten times that.
        param.put("Tag", "novel_reward_" + bid);
        param.put("PropsCount", money);
        param.put("PropsId", "1");
        param.put("NovelId", bid);
        param.put("UN", uinfo.username);
        new RewardRequest().post("http://api.reader.example/User/Order/Present.aspx", param, new RewardRequest.RewardListener() {
            @Override
            public void fail(int errorCode, String msg) {
                // setListener must have been called before a gift is sent, since both callbacks
                // call listener directly.
                listener.fail(msg);
            }

            @Override
            public void success(int sCode, String msg){
                listener.gift(money);
                // On success, the mine screen is told through a broadcast that user info changed.
                MineFragment.sendMineInfoChangeReciver(mContext);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        tvMoney.setCursorVisible(false);
        // The text is cleared before changeState because clearing it runs onTextChanged, which
        // unchecks every preset; in this order the tapped preset stays selected.
        if (money != 0) {
            money = 0;
            ivMinus.setEnabled(false);
            tvMoney.setText("");
            tvMoney.setHint(R.string.txv_default);
        }
        mAdapter.changeState(position);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any change to the field, typed or set in code, drops the preset selection.
        mAdapter.unCheck();
        if (gvCheckMoney != 0) {
            gvCheckMoney = 0;
        }
        String text = tvMoney.getText().toString();
        if (TextUtils.isEmpty(tvMoney.getText())) {
            money = 0;
        }else{
            // intValue drops the fraction, so 12.7 becomes 12.
            money = new BigDecimal(text).intValue();
        }
        // A zero or blank amount disables minus and shows the hint again.
        if (money == 0 || StringUtil.isBlank(text) || "0".equals(text)) {
            ivMinus.setEnabled(false);
            tvMoney.setHint(R.string.txv_default);
        } else {
            ivMinus.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps the cursor after the last character, also after setText calls made in code.
        tvMoney.setSelection(tvMoney.getText().toString().length());
    }

    /**
     * gift gets the unmultiplied amount that was sent; fail gets the server's message.
     */
    public interface OnGiftListener {
        void gift(int money);

        void fail(String msg);
    }

    /**
     * 按下键盘事件
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isCanKeyBack = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            // The receiver must be released only once, since a second unregister of the same
            // receiver throws.
            releaseRechargeReceiver();
            isCanKeyBack = true;
        } else {
            isCanKeyBack = super.onKeyDown(keyCode, event);
        }
        return isCanKeyBack;
    }

}
