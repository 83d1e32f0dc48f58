/*
 * Shows or hides a load-error layout depending on ToolUtil.isWifi, and wires a retry button that
 * rechecks it before calling the listener.
 */
package com.telsario.groundnut.wheatreader.utils;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telsario.pzlibrary.utils.ToolUtil;

public class LoadingErrorUtils {

	public  LoadingErrorListener mListener;

	public void loadingError(final Context cxt, final LinearLayout llLoadingError, Button button, LoadingErrorListener mListener) {
		this.mListener = mListener;

		// A passing first check calls loadingSuccess, while a passing retry calls loading; the
		// retry uses whichever listener was last stored on this object.
		if (!ToolUtil.isWifi(cxt, false)) {
			llLoadingError.setVisibility(View.VISIBLE);
		} else {
			llLoadingError.setVisibility(View.GONE);
			mListener.loadingSuccess();
		}

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ToolUtil.isWifi(cxt, false)) {
					ToolUtil.Toast(cxt, "网络不给力啊，请检查网络设置然后猛戳重新加载按钮哦");
				} else {
					llLoadingError.setVisibility(View.GONE);
					LoadingErrorUtils.this.mListener.loading();
				}

			}
		});

	}

	public interface LoadingErrorListener {
		public void loadingSuccess();
		public void loading();
	}

}
