package com.telsario.groundnut.wheatreader.http.request;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

/**
 * 修改头像接口：the same envelope and rules as the other profile changes, so ChangeMessageRequest
 * does the work; ret_code 0 is a failure and any other code a success.
 */
public class ChangeIconRequest extends ChangeMessageRequest {

    public interface ChangeIconListener extends ChangeMessageListener {
    }

    /**
     * 上传头像：params 带 Extension、Icon（Base64）和 UN。
     */
    public RequestHandle post(String url, RequestParams params, ChangeIconListener listener) {
        return super.post(url, params, listener);
    }
}
