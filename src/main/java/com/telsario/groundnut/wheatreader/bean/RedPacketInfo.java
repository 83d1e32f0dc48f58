/*
 * Serializable record of a red packet, with every field, including times and status, held as a
 * string that starts null.
 */
package com.telsario.groundnut.wheatreader.bean;

import java.io.Serializable;

public class RedPacketInfo implements Serializable {

    /**
     * Fixed at 1L; changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /** ID */
    public String id;
    /** 红包名称 */
    public String name;
    /** 主动活动 */
    public String status;
    /** 简介 */
    public String description;
    /** 通知时间 */
    public String noticetime;
    /** 开始时间 */
    public String begintime;
    /** 发起人头像 */
    public String icon;
    /** 发起人昵称 */
    public String author;

}
