/*
 * Shows a version-update prompt whose text and behaviour come from the constructor, with two
 * buttons that lead to caller callbacks. The constructor only stores its values. onCreate inflates
 * the layout, wires both buttons to onClick, and fills the content after filtering it with
 * ToolUtil.stringFilter and turning each § into a newline. Clicking OK dismisses the dialog and
 * then calls the OK callback. Clicking cancel first applies the updateType rule and then calls the
 * cancel callback. Touches outside the dialog and the back key do not close it.
 */
package com.telsario.groundnut.wheatreader.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.pzlibrary.utils.ToolUtil;

/**
 * 版本更新弹出窗口
 * 
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

	// 上下文context
	private Context context = null;
	// 升级和取消按钮
	private Button mOK = null;
	private Button mCancel = null;
	// 显示更新内容的TextView
	private TextView mContent = null;
	private String updateWord = "";
	// 0：可以跳过升级或者取消 1：直接升级（取消或者不升级会直接退出程序）
	private String updateType = "";
	private String updateUrl = "";

	/**
	 * 点击升级的回调
	 */
	public interface UpdateDialogOK {
		public void updateDialogOK();
	}

	/**
	 * Both callbacks are called without a null check, so each must be non-null before its button
	 * is clicked.
	 */
	private UpdateDialogOK updateDialogOK = null;

	/**
	 * 点击取消的回调
	 */
	public interface UpdateDialogCancel {
		public void updateDialogCancel();
	}

	private UpdateDialogCancel updateDialogCancel = null;

	public UpdateDialog(Context context, int theme, String updateType,
			String updateWord, String updateUrl,
			UpdateDialogOK updateDialogOK,
			UpdateDialogCancel updateDialogCancel) {
		super(context, theme);
		this.context = context;
		this.updateType = updateType;
		this.updateWord = updateWord;
		this.updateUrl = updateUrl;
		this.updateDialogOK = updateDialogOK;
		this.updateDialogCancel = updateDialogCancel;
	}

	/**
	 * 将更新内容中的§替换为换行
	 */
	public String getUpdateText(String text) {
		// For example, "fix bugs§new UI" is shown as two lines, "fix bugs" and "new UI"; text must
		// be non-null.
		return text.replace("§", "\n");
	}

	/**
	 * 点击取消后执行该方法
	 */
	public void gotoUpdateCancel() {
		// Type "1" is a forced update, so cancelling ends the app's own process. Any other type
		// dismisses only on Wi-Fi and otherwise leaves the dialog open. updateType must be
		// non-null.
		if (updateType.equals("1")) {
			this.dismiss();
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			if (ToolUtil.isWifi(context)) {
				this.dismiss();
			}
		}
	}

	/**
	 * 点击升级后执行该方法
	 */
	public void gotoUpdateOK() {
		this.dismiss();
	}

	// 监听方式来处理按钮事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.UpdateOK:
			gotoUpdateOK();
			updateDialogOK.updateDialogOK();
			break;
		case R.id.UpdateCancel:
			// The cancel callback runs whether or not gotoUpdateCancel closed the dialog.
			gotoUpdateCancel();
			updateDialogCancel.updateDialogCancel();
			break;
		}
	}

	/**
	 * 初始化界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updateversion);
		mOK = (Button) findViewById(R.id.UpdateOK);
		mCancel = (Button) findViewById(R.id.UpdateCancel);
		mOK.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mContent = (TextView) findViewById(R.id.UpdateContent);

		mContent.setText(getUpdateText(ToolUtil.stringFilter(updateWord)));

		PackageManager packageManager = getContext().getPackageManager();
		// 读取当前应用的版本名
		try {
			String versionName = packageManager.getPackageInfo(getContext()
					.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// With outside touches disabled and the back key consumed below, only the buttons lead out
		// of the dialog.
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * 屏蔽返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes the back key, so the dialog stays open; all other keys go to
			// the default handling.
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

}
