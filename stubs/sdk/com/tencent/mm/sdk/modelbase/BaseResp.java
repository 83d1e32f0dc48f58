// Stand-in for the WeChat SDK class com.tencent.mm.sdk.modelbase.BaseResp, written from the app's calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
	public String openId;

	/** The command this answers; 5 is a WeChat pay. */
	public abstract int getType();
}
