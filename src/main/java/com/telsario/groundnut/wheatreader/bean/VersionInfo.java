/*
 * Serializable version record with string fields. updatestatus starts as "0", which matches none
 * of the UpdateStatus constants "1", "2" or "3".
 */
package com.telsario.groundnut.wheatreader.bean;

import java.io.Serializable;

/**
 * 版本信息
 */
public class VersionInfo implements Serializable {

	private static final long serialVersionUID = -1676441196249931442L;
	/**
	 * 当前已安装的版本
	 */
	public String current = "";
	/**
	 * 最新的版本
	 */
	public String latest = "";
	/**
	 * 更新描述
	 */
	public String comment = "";
	/**
	 * 更新状态
	 */
	public String updatestatus = "0";
	/**
	 * 下载地址
	 */
	public String download = "";

}
