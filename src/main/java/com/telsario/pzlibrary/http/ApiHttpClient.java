/*
 * Singleton that forwards GET and POST calls to the AsyncHttpClient given to init and returns the
 * library's RequestHandle for each request. getInstance() returns null until init has run, and a
 * second init replaces the instance.
 */
package com.telsario.pzlibrary.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 全局请求客户端：所有请求经由App创建的同一个AsyncHttpClient发出，
 * 因此在那里设置的请求头和超时对每个请求都有效
 */
public class ApiHttpClient {

    private static ApiHttpClient instance;

    private final AsyncHttpClient client;

    private ApiHttpClient(AsyncHttpClient client) {
        this.client = client;
    }

    /**
     * 由App在启动时调用一次，之后getInstance()返回这个实例
     */
    public static synchronized ApiHttpClient init(AsyncHttpClient client) {
        instance = new ApiHttpClient(client);
        return instance;
    }

    public static synchronized ApiHttpClient getInstance() {
        return instance;
    }

    /**
     * GET请求，params可以为null
     */
    public RequestHandle get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        // The returned handle lets the caller cancel the request or check its state.
        return client.get(url, params, responseHandler);
    }

    public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        return client.post(url, params, responseHandler);
    }
}
