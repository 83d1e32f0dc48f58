/*
 * Opens a URL inside the app in a WebView with JavaScript turned on. The screen title is the
 * passed title or, when that is null or empty, each title the loaded page reports. The launcher
 * puts the title and URL in the Intent, and initView reads them back.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telsario.groundnut.wheatreader.R;

/**
 * 外部来源的书（searchType为"1"）：在网页中打开它的阅读或详情地址
 */
public class SearchResultActivity extends BaseActivity {

    private WebView webview;

    /**
     * title为空时标题栏显示网页自己的标题；bookId网页用不到
     */
    public static void LauncherActivity(Context context, String title, String url, String bookId) {
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchresult, true);
        initView();
    }

    private void initView() {
        final String title = getIntent().getStringExtra("title");
        // The passed title is shown first; an empty one is replaced once the page reports its own.
        tvTitle.setText(title);
        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接继续在本页打开
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // title is the final value captured at launch, so this checks the launch title,
                // not the text the bar shows now.
                if (title == null || title.length() == 0) {
                    tvTitle.setText(pageTitle);
                }
            }
        });
        webview.loadUrl(getIntent().getStringExtra("url"));
    }
}
