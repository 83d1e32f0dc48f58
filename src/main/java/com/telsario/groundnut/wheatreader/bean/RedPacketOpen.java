package com.telsario.groundnut.wheatreader.bean;

/**
 * Not Serializable, unlike RedPacketInfo. The amount is kept as text in fee.
 */
public class RedPacketOpen {

    /** ID */
    public String id;
    /** 用户id */
    public String userid;
    /** 用户头像 */
    public String icon;
    /** 用户昵称 */
    public String nickname;
    /** 金额 */
    public String fee;
    /** 领取时间 */
    public String receivetime;

}
