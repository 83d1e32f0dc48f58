/*
 * Base activity that gives subclasses a common title bar, a loading dialog, analytics session
 * tracking and app-wide broadcast hooks. onCreate registers four receivers through BroadcastComm
 * and adds the activity to the ExitAppUtils list, and onDestroy unregisters the same four and
 * removes it, so subclasses must call both supers. The setContentView overloads wrap the screen in
 * a RelativeLayout with the title bar on top and wire its buttons: back finishes the activity, and
 * the right icon or text calls the onRight hook. Broadcasts are forwarded to listeners that a
 * subclass sets, or ignored when none is set.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;
import com.telsario.groundnut.wheatreader.utils.ExitAppUtils;
import com.telsario.groundnut.wheatreader.utils.FileUtils;
import com.telsario.groundnut.wheatreader.widget.DataLoadingProgress;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Description:Activity基类
 */
@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity {
	protected ImageView ivBack;
	protected ImageView ivRight;
	protected TextView tvTitle;
	protected TextView tvLeft;
	protected TextView tvRight;
	private RelativeLayout mBaseLayout;

	private NetworkChangeListener mListener;
	private GrabRedEnvelopeListener mGrabRedEnvelopeListener;
	private ExitReceive exitReceiver;
	private ExitAppUtils exitApp;
	private NetworkChangeReceiver networkChangeReceiver;
	private WaitGrabRedEnvelopeReceiver waitGrabRedEnvelopeReceiver;
	private GrabRedEnvelopeReceiver mGrabRedEnvelopeReceiver;
	private DataLoadingProgress loading;
	private View titlebar;

	public interface NetworkChangeListener {
		public void open();
		public void close();
	}
	public interface GrabRedEnvelopeListener {
		public void start(String times);
		public void grab();
	}

	/**
	 * Shared by the back button, the right icon and the right text; onRight does nothing unless a
	 * subclass overrides it.
	 */
	private android.view.View.OnClickListener clicklistener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvRight:
			case R.id.ivRight:
				onRight();
				break;
			case R.id.ivBack:
				finish();
				break;
			default:
				break;
			}

		}
	};

	protected void onRight() {

	}

	protected void dismissLoading() {
		// Skips dismissing when the dialog was never created or the activity is finishing.
		if (loading != null && !isFinishing()) {
			loading.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册广播接收器
		exitReceiver = new ExitReceive();
		exitApp = ExitAppUtils.getInstance();
		// Registered here so the activity receives exit, network and red-envelope broadcasts for
		// its whole lifetime, until onDestroy.
		BroadcastComm.rigisterReceiver(this,
				"exit_activity_broascast", exitReceiver);
		// 网络监听类
		networkChangeReceiver = new NetworkChangeReceiver();
		BroadcastComm.rigisterReceiver(this,
				"nerwork_change_broadcast", networkChangeReceiver);
		waitGrabRedEnvelopeReceiver = new WaitGrabRedEnvelopeReceiver();
		BroadcastComm.rigisterReceiver(this,
				"wait_grab_redenvelope_broadcast",
				waitGrabRedEnvelopeReceiver);
		mGrabRedEnvelopeReceiver = new GrabRedEnvelopeReceiver();
		BroadcastComm.rigisterReceiver(this,
				"grab_redenvelope_broadcast",
				mGrabRedEnvelopeReceiver);
		// Tracked by ExitAppUtils until onDestroy calls delActivity.
		exitApp.addActivity(BaseActivity.this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(exitReceiver);
		unregisterReceiver(networkChangeReceiver);
		unregisterReceiver(mGrabRedEnvelopeReceiver);
		unregisterReceiver(waitGrabRedEnvelopeReceiver);
		exitApp.delActivity(BaseActivity.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes any loading dialog whenever the activity stops, so a later showLoading call shows
		// it again.
		dismissLoading();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume to mark the analytics session for this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void setContentView(int resId, boolean isNeedTitleBar) {
		mBaseLayout = new RelativeLayout(this);
		LayoutParams params;
		mBaseLayout
				.setBackgroundColor(getResources().getColor(R.color.translucent));
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		titlebar = inflater.inflate(R.layout.titlebar, null);
		// The title bar height is 48 converted by ToolUtil.pxTOdp, and the bar is pinned to the
		// top of the wrapper.
		params = new LayoutParams(LayoutParams.MATCH_PARENT,ToolUtil.pxTOdp(this,48));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mBaseLayout.addView(titlebar, params);

		ivBack = (ImageView) titlebar.findViewById(R.id.ivBack);
		ivBack.setOnClickListener(clicklistener);
		ivRight = (ImageView) titlebar.findViewById(R.id.ivRight);
		ivRight.setOnClickListener(clicklistener);
		tvRight = (TextView) titlebar.findViewById(R.id.tvRight);
		tvRight.setOnClickListener(clicklistener);
		tvTitle = (TextView) titlebar.findViewById(R.id.tvTitle);

		// The bar is always inflated and wired, even when hidden with GONE, so tvTitle and the
		// buttons are set after this call.
		titlebar.setVisibility(isNeedTitleBar ? View.VISIBLE : View.GONE);
		params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		View contentView = inflater.inflate(resId, null);
		// The content is laid out below the view with id lyTitleBar and fills the rest of the
		// wrapper.
		params.addRule(RelativeLayout.BELOW, R.id.lyTitleBar);

		mBaseLayout.addView(contentView, params);
		setContentView(mBaseLayout);
	}

	/**
	 * Same wrapping as the resource overload, but takes an already built view instead of inflating
	 * a layout.
	 */
	public void setContentView(View view, boolean isNeedTitleBar) {
		mBaseLayout = new RelativeLayout(this);
		LayoutParams params;
		mBaseLayout
				.setBackgroundColor(getResources().getColor(R.color.translucent));
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		titlebar = inflater.inflate(R.layout.titlebar, null);
		params = new LayoutParams(LayoutParams.MATCH_PARENT,ToolUtil.pxTOdp(this,48));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mBaseLayout.addView(titlebar, params);

		ivBack = (ImageView) titlebar.findViewById(R.id.ivBack);
		ivBack.setOnClickListener(clicklistener);
		ivRight = (ImageView) titlebar.findViewById(R.id.ivRight);
		ivRight.setOnClickListener(clicklistener);
		tvRight = (TextView) titlebar.findViewById(R.id.tvRight);
		tvRight.setOnClickListener(clicklistener);
		tvTitle = (TextView) titlebar.findViewById(R.id.tvTitle);

		titlebar.setVisibility(isNeedTitleBar ? View.VISIBLE : View.GONE);
		params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.lyTitleBar);

		mBaseLayout.addView(view, params);
		setContentView(mBaseLayout);
	}

	protected void setActivityTitle(String title) {
		// Requires one of the setContentView(..., boolean) overloads to have run first, since
		// tvTitle is null until then.
		tvTitle.setText(title);
	}

	/**
	 * 显示数据加载进度框
	 */
	protected void showLoading(String msg) {
		// A single dialog is created lazily and reused, and a new message updates it even if it is
		// already showing.
		if (loading == null) {
			loading = new DataLoadingProgress(this);
		}
		loading.setMessage(msg);
		if (!loading.isShowing() && !isFinishing()) {
			loading.show();
		}
	}

	class ExitReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Deletes downloaded novels before finishing; every registered activity runs this, so
			// one exit broadcast triggers the deletion once per open activity.
			FileUtils.deleteDownloadNovel();
			BaseActivity.this.finish();
		}
	}

	class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every network-change broadcast calls close(); open() is not invoked from here.
			if(mListener != null){
				mListener.close();
			}
		}
	}
	
	class WaitGrabRedEnvelopeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(mGrabRedEnvelopeListener != null){
				// Passes the "time" extra, which is null if the sender did not set it.
				mGrabRedEnvelopeListener.start(intent.getStringExtra("time"));
			}
		}
	}
	
	class GrabRedEnvelopeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(mGrabRedEnvelopeListener != null){
				mGrabRedEnvelopeListener.grab();
			}
		}
	}
	
	/**
	 * Only one listener of each kind is kept; setting a new one replaces the old, and null stops
	 * forwarding.
	 */
	public void setmListener(NetworkChangeListener mListener) {
		this.mListener = mListener;
	}
	public void setGrabRedEnvelopeListener(GrabRedEnvelopeListener mGrabRedEnvelopeListener) {
		this.mGrabRedEnvelopeListener = mGrabRedEnvelopeListener;
	}
}
