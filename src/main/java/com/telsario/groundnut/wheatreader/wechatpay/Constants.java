/*
 * Holds the WeChat payment app ID, API key and merchant number as shared static string constants.
 */
package com.telsario.groundnut.wheatreader.wechatpay;

public class Constants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";//微信开发平台应用ID
    public static final String API_KEY = "YOUR_WECHAT_API_KEY";//API密钥
    public static final String MCH_ID = "YOUR_WECHAT_MCH_ID"; //商户号
}
