/*
 * Shows a small wrap-content, focusable popup of reading options and sends taps to a
 * ReadMoreSettingInterface. The constructor inflates the layout and registers this class as the
 * click listener on five views. onClick forwards share, book detail and add-to-shelf to
 * settingInterface. The auto-subscribe row and the push entry show a toast and do nothing else.
 */
package com.telsario.groundnut.wheatreader.widget.read;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.pzlibrary.utils.ToolUtil;

/**
 * 阅读界面更多按钮弹出界面
 */
public class ReadMoreSettingPopup extends PopupWindow implements
		View.OnClickListener {

	/** 上下文 */
	private Context mCxt;
	private Activity mActivity;
	/** 分享 */
	private TextView tvShare;
	/** 加入书架 */
	private TextView tvAddToDesk;
	/** 自动推送 */
	private TextView tvPush;
	/** 书籍详情 */
	private TextView tvDetail;
	/** 自动订阅 */
	private LinearLayout llAutoMoney;
	/** 布局 */
	private View contentView;

	/**
	 * Starts null and is called without a check, so setSettingInterface must run before share,
	 * detail or add-to-shelf is tapped.
	 */
	private ReadMoreSettingInterface settingInterface = null;

	private boolean isShare = false;

	/**
	 * activity inflates the layout and is passed to PopupWindow; context is used only for the
	 * toasts.
	 */
	public ReadMoreSettingPopup(Activity activity, Context context) {
		super(activity);
		mActivity = activity;
		mCxt = context;

		contentView = LayoutInflater.from(mActivity).inflate(
				R.layout.layout_readmore_popup, null);
		setContentView(contentView);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);

		tvShare = (TextView) contentView.findViewById(R.id.tvShare);
		tvAddToDesk = (TextView) contentView.findViewById(R.id.tvAddDesk);
		tvPush = (TextView) contentView.findViewById(R.id.tvPush);

		tvDetail = (TextView) contentView.findViewById(R.id.tvDetail);
		llAutoMoney = (LinearLayout) contentView.findViewById(R.id.llAutoMoney);
		tvShare.setOnClickListener(this);
		tvAddToDesk.setOnClickListener(this);
		llAutoMoney.setOnClickListener(this);
		tvPush.setOnClickListener(this);
		tvDetail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Chooses the action by view id, so each listener registered in the constructor needs a
		// case here, or its tap falls through to default and does nothing.
		switch (v.getId()) {
		case R.id.tvShare:
			settingInterface.share();
			break;
		case R.id.tvDetail:
			settingInterface.gotoDetail();
			break;
		case R.id.tvAddDesk:
			settingInterface.addToDesk();
			break;
		case R.id.llAutoMoney:
			ToolUtil.Toast(mCxt, "自动订阅");
			break;
		case R.id.tvPush:
			ToolUtil.Toast(mCxt, "自动推送");
			break;

		default:
			break;
		}
	}

	public ReadMoreSettingInterface getSettingInterface() {
		return settingInterface;
	}

	public void setSettingInterface(ReadMoreSettingInterface settingInterface) {
		this.settingInterface = settingInterface;
	}

	/**
	 * Callbacks supplied by the host screen; onClick calls share, addToDesk and gotoDetail.
	 */
	public interface ReadMoreSettingInterface {

		void share();

		void addToDesk();

		void gotoDetail();

		void autoMoeny();
	}

}
