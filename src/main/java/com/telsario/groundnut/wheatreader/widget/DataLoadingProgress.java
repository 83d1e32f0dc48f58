/*
 * A dialog with no title and a transparent window background that shows the data_loading_dialog
 * layout, with a message line that setMessage fills or hides. Touches outside do not close it.
 */
package com.telsario.groundnut.wheatreader.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;

/**
 * 数据加载进度框（转圈加提示文字）
 * 
 */
public class DataLoadingProgress extends Dialog {

	private TextView tvMsg;

	public DataLoadingProgress(Context context) {
		super(context);
		// requestWindowFeature has to come before setContentView, or the Dialog throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.data_loading_dialog);
		// 去掉对话框自带的背景，只显示布局本身
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		tvMsg = (TextView) findViewById(R.id.tv_loadingmsg);
	}

	/**
	 * 设置提示文字，为空时只显示转圈
	 */
	public void setMessage(String msg) {
		tvMsg.setText(msg);
		// Example: setMessage(null) or setMessage("") hides the text so only the spinner shows.
		tvMsg.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
