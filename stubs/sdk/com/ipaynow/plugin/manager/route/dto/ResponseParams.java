// Stand-in for the ipaynow SDK class com.ipaynow.plugin.manager.route.dto.ResponseParams, written from the app's calls.
package com.ipaynow.plugin.manager.route.dto;

/** respCode: "00" paid, "01" failed, "02" cancelled by the user, "03" unknown. */
public class ResponseParams {
	public String respCode;
	public String errorCode;
	public String respMsg;
}
