/*
 * JSON variant of PZAsyncClient: JsonHttpResponseHandler parses the response body before the
 * subclass callbacks run, and requests go through ApiHttpClient.getInstance() with this object as
 * the handler.
 */
package com.telsario.pzlibrary.http.request;

import com.telsario.pzlibrary.http.ApiHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public abstract class PZAsynnClientJson extends JsonHttpResponseHandler {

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
