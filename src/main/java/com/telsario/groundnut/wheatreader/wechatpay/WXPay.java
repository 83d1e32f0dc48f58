/*
 * Declares an empty public class WXPay with no fields or methods.
 */
package com.telsario.groundnut.wheatreader.wechatpay;

public class WXPay {
}
