package com.telsario.groundnut.wheatreader.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.telsario.groundnut.wheatreader.utils.BroadcastComm;

/**
 * 网络状态广播
 *
 */
public class NetworkChangeBroadcastReceiver extends BroadcastReceiver {

    /**
     * Runs for each broadcast this receiver gets. It reads mobile, Wi-Fi and active network info
     * through ConnectivityManager, then tells the open screens (BaseActivity) that the network changed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //获取手机的连接服务管理器，这里是连接管理器类
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);//获取移动连接信息
        cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);//获取WiFi连接信息
        cm.getActiveNetworkInfo();//获取当前可用的连接网络
        context.sendBroadcast(new Intent(BroadcastComm.NERWORK_CHANGE_BROADCAST));
    }
}
