/*
 * Closes the activity given at construction when a payment broadcast reports success: the action
 * must be pay_result_broadcast and its pay_result extra must equal "9000"; any other action or
 * value leaves the activity open.
 */
package com.telsario.groundnut.wheatreader.receive;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收支付结果广播，支付成功时关闭当前页面
 */
public class FinishActivityReceiver extends BroadcastReceiver {

    private Activity mAct;

    public FinishActivityReceiver(Activity act) {
        this.mAct = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("pay_result_broadcast".equals(action)) {
            String payResult = intent.getStringExtra("pay_result");
            if ("9000".equals(payResult)) {
                mAct.finish();
            }
        }
    }

}
