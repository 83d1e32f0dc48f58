/*
 * Text variant of PZAsyncClient: TextHttpResponseHandler hands the response body to subclass
 * callbacks as a String, and requests go through ApiHttpClient.getInstance() with this object as
 * the handler.
 */
package com.telsario.pzlibrary.http.request;

import com.telsario.pzlibrary.http.ApiHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public abstract class PZAsynnClientText extends TextHttpResponseHandler {
    public RequestHandle get(String url){
        // Same as the two-argument get with null params.
        return ApiHttpClient.getInstance().get(url, null, this);
    }
    public RequestHandle get(String url, RequestParams app_req){
        return ApiHttpClient.getInstance().get(url, app_req, this);
    }
    public RequestHandle post(String url, RequestParams app_req){
        return ApiHttpClient.getInstance().post(url, app_req, this);
    }
}
