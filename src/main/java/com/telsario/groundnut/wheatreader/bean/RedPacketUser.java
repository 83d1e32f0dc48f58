/*
 * Plain record of one received red packet, with amount and time as strings.
 */
package com.telsario.groundnut.wheatreader.bean;

public class RedPacketUser {

    /** ID */
    public String id;
    /** 金额 */
    public String openfee;
    /** 红包名称 */
    public String name;
    /** 红包描述 */
    public String description;
    /** 领取时间 */
    public String receivetime;

}
