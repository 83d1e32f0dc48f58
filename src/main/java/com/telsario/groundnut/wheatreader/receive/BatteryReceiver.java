package com.telsario.groundnut.wheatreader.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * 电池电量变化广播，把电量（0..1）交给回调
 */
public class BatteryReceiver extends BroadcastReceiver {

    private BatteryReceiverBack mBack;

    public BatteryReceiver(BatteryReceiverBack back) {
        this.mBack = back;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A level of 37 on a scale of 100 is reported as 0.37. Without a usable scale nothing is
        // reported.
        if (level >= 0 && scale > 0 && mBack != null) {
            mBack.upDateBatteryPower(level / (double) scale);
        }
    }
}
