/*
 * Abstract byte-level response handler that starts its own GET or POST through
 * ApiHttpClient.getInstance(), passing itself as the handler, so a subclass only has to supply the
 * result callbacks.
 */
package com.telsario.pzlibrary.http.request;

import com.telsario.pzlibrary.http.ApiHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public abstract class PZAsyncClient extends AsyncHttpResponseHandler {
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
