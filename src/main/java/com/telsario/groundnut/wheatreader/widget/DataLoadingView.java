/*
 * Shows loading state in a strip: a spinner and message while loading, an empty or failure message
 * afterwards, and nothing once done. Callers drive it with startLoading, dataIsEmpty, failLoading
 * and finishLoading, which set the inner view's visibility, the label text and the status field. A
 * tap on the inflated view calls the registered reload listener only while status holds the
 * failure value, which both dataIsEmpty and failLoading set. Tapping while loading or after
 * finishing does nothing.
 */
package com.telsario.groundnut.wheatreader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;

/**
 * 加载数据动画
 * 
 */
public class DataLoadingView extends LinearLayout {

	/**
	 * These are instance constants, and the click handler compares status against them to decide
	 * whether a tap triggers a reload.
	 */
	public final int STATUS_LOADING = 0;
	public final int STATUS_LOADING_FINISHED = 1;
	public final int STATUS_LOADING_FAIL = 2;

	private loadingListener listener;

	private View view;
	private ProgressBar progressBar;
	private TextView tvTitle;
	private Context mContext;

	private int status = STATUS_LOADING;

	public DataLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public DataLoadingView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void ReLoading() {
		// Taps before setReLoadingListener has been called are ignored.
		if (listener != null) {
			listener.reloading();
		}
	}

	private void initView() {
		// The layout is inflated without a parent and then attached with addView, so this
		// LinearLayout becomes its parent.
		view = LayoutInflater.from(mContext)
				.inflate(R.layout.data_loading_status, null);
		progressBar = (ProgressBar) view.findViewById(R.id.pb);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status == STATUS_LOADING_FAIL) {
					ReLoading();
				}
			}
		});
		addView(view);
	}

	/**
	 * 数据为空
	 */
	public void dataIsEmpty() {
		view.setVisibility(VISIBLE);
		progressBar.setVisibility(GONE);
		tvTitle.setText("暂无数据");
		status = STATUS_LOADING_FAIL;
	}

	/**
	 * 加载失败
	 */
	public void failLoading() {
		view.setVisibility(VISIBLE);
		progressBar.setVisibility(GONE);
		tvTitle.setText("数据加载失败,请重试!");
		status = STATUS_LOADING_FAIL;
	}

	/**
	 * 加载完成
	 */
	public void finishLoading() {
		// Only the inflated child is hidden, while this LinearLayout keeps its own visibility, and
		// startLoading shows the child again.
		view.setVisibility(GONE);
		status = STATUS_LOADING_FINISHED;
	}

	public void setReLoadingListener(loadingListener listener) {
		this.listener = listener;
	}

	/**
	 * 开始加载
	 */
	public void startLoading() {
		view.setVisibility(VISIBLE);
		progressBar.setVisibility(VISIBLE);
		tvTitle.setText("正在加载中...");
		status = STATUS_LOADING;
	}

	/**
	 * 重新加载事件监听器
	 * 
	 */
	public interface loadingListener {
		public void reloading();
	}

}
