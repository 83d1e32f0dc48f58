/*
 * Callback that hands a changed battery level, as a double, to a listener.
 */
package com.telsario.groundnut.wheatreader.receive;

/**
 * 获取电池变化广播回调接口
 *
 */
public interface BatteryReceiverBack {

    void upDateBatteryPower(double batteryPower);

}
