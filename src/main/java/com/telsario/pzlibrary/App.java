/*
 * Application base whose onCreate builds one AsyncHttpClient, registers it as the ApiHttpClient
 * singleton, hands both objects to onInit for subclass setup and then configures Universal Image
 * Loader. The order matters: ApiHttpClient.getInstance() already works inside onInit, and
 * imageDiskCache() is called during onCreate, so subclasses must be able to answer it that early.
 */
package com.telsario.pzlibrary;

import android.app.Application;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telsario.pzlibrary.http.ApiHttpClient;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.File;

/**
 * Application基类：创建全局的网络请求客户端和图片加载器
 */
public abstract class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient() {
            /**
             * 每个请求用自己的上下文（读取时仍取共享的上下文）：共享同一个上下文时，并发请求会互相读到对方的连接，
             * 而 JVM 上的 httpclient 4.5 会因此报 "Connection has been shut down"
             */
            @Override
            protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                    HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
                    Context context) {
                return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest,
                        contentType, responseHandler, context);
            }
        };
        // Replaces any earlier singleton, so getInstance() returns this wrapper from now on.
        ApiHttpClient apiHttpClient = ApiHttpClient.init(asyncHttpClient);
        onInit(apiHttpClient, asyncHttpClient);
        initImageLoader();
    }

    /**
     * 请求客户端创建之后调用，子类在这里设置请求头、超时等（两者发出的是同一批请求）
     */
    public void onInit(ApiHttpClient apiHttpClient, AsyncHttpClient asyncHttpClient) {
    }

    /**
     * 图片的磁盘缓存目录；返回null时使用图片加载器默认的缓存目录
     */
    public abstract File imageDiskCache();

    /**
     * 全局初始化Universal Image Loader，默认图片同时缓存在内存和磁盘
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // The configuration is built from the application itself, so it holds on to no activity.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options);
        File cacheDir = imageDiskCache();
        if (cacheDir != null) {
            // UnlimitedDiskCache sets no size limit on the chosen directory.
            builder.diskCache(new UnlimitedDiskCache(cacheDir));
        }
        // This configures the loader singleton that every ImageLoader.getInstance() caller in the
        // app shares.
        ImageLoader.getInstance().init(builder.build());
    }
}
