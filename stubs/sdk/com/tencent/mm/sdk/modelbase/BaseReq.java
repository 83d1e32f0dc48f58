// Stand-in for the WeChat SDK class com.tencent.mm.sdk.modelbase.BaseReq, written from the app's calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
