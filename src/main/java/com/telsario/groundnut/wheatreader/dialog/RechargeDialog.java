/*
 * Tells the user how much a reward costs and what their balance is, and offers to open
 * PayCenterActivity to top up. The caller sets the reward amount with setmPraiseMoney before show.
 * onCreate sizes the dialog to 30% of screen height, and initView formats that amount and the
 * balance into the texts once. RewardDialog opens this dialog when the balance is too low.
 */
package com.telsario.groundnut.wheatreader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.PayCenterActivity;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.pzlibrary.data.BaseData;
import com.telsario.pzlibrary.utils.ToolUtil;

/**
 * 充值
 */
public class RechargeDialog extends Dialog implements View.OnClickListener {

    private ImageView ivClose;
    private TextView tvPraiseMoney, tvMyMoney;
    private Button btnRecharge, btnURecharge;
    private Context mContext;
    private Activity mActivity;

    /**
     * Defaults to 0 and is read only in initView, so a value set after the dialog was first
     * created does not reach the text.
     */
    private int mPraiseMoney = 0;
    private UserInfo uinfo;

    /**
     * mActivity is used only for display metrics; mContext supplies the theme, the resources and
     * the context for starting the pay screen.
     */
    public RechargeDialog(Activity mActivity, Context mContext) {
        super(mContext, R.style.MyDialog);
        this.mContext = mContext;
        this.mActivity = mActivity;
        ToolUtil.initDisplayMetrics(this.mActivity);
        // The balance text shows the fee of the user object that is current at construction.
        uinfo = ChatReaderApplication.userInfo;
    }

    private void initView() {
        ivClose = (ImageView) findViewById(R.id.ivClose);
        tvPraiseMoney = (TextView) findViewById(R.id.tvPraiseMoney);
        tvMyMoney = (TextView) findViewById(R.id.tvBalance);
        btnRecharge = (Button) findViewById(R.id.btnRecharge);
        btnURecharge = (Button) findViewById(R.id.btnUrecharge);
        String text = String.format(mContext.getResources().getString(R.string.praise_money),mPraiseMoney);
        tvPraiseMoney.setText(text);
        text = String.format(mContext.getResources().getString(R.string.my_money),uinfo.fee);
        tvMyMoney.setText(Html.fromHtml(text));
        ivClose.setOnClickListener(this);
        btnURecharge.setOnClickListener(this);
        btnRecharge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
            // Both buttons only close the dialog, with no other action.
            case R.id.btnUrecharge:
                dismiss();
                break;
            case R.id.btnRecharge:
                // The dialog is dismissed before the pay screen opens, so it is not left showing
                // over it.
                dismiss();
                PayCenterActivity.launchActivity(mContext);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only height is fixed, to 30% of screen height, so 1920 gives 576; width wraps the
        // content.
        params.height = (int) (BaseData.ScreenHeight * 0.3);
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_recharge, null), params);
        initView();
    }

    public void setmPraiseMoney(int mPraiseMoney) {
        this.mPraiseMoney = mPraiseMoney;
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
        // Back closes the dialog and is reported as handled; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            isCanKeyBack = true;
        } else {
            isCanKeyBack = super.onKeyDown(keyCode, event);
        }
        return isCanKeyBack;
    }
}
