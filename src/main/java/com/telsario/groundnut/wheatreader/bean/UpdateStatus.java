package com.telsario.groundnut.wheatreader.bean;

/**
 * 软件更新状态
 */
public class UpdateStatus {

	/**强制更新*/
	public static final String FORCEUPDATE = "1";
	/**可选更新*/
    public static final String OPTIONALUPDATE = "2";
    /**不需要更新*/
    public static final String NOUPDATE = "3";
}
