/*
 * Third-party login screen. Tapping one of three platform buttons disables it, records the
 * platform string and asks ThirdLogin to authorize with the matching ShareSDK platform object. The
 * result first registers the account with the server and then, on success, logs in with the same
 * openId and token. A successful login completes the returned user with the login fields and
 * stores it both application-wide and in UserDao. It then broadcasts the change, binds the push
 * alias, records the last login time and finishes. The platform field is shared state set at click
 * time and read by both requests.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.dao.UserDao;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;
import com.telsario.groundnut.wheatreader.http.request.ThirdAuthLoginRequest;
import com.telsario.groundnut.wheatreader.http.request.ThirdAuthRegisterRequest;
import com.telsario.groundnut.wheatreader.third.ThirdLogin;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;
import com.telsario.groundnut.wheatreader.utils.IGetuiPushUtil;
import com.telsario.groundnut.wheatreader.utils.LoadingErrorUtils;
import com.telsario.groundnut.wheatreader.utils.UserUtil;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * onActivityResult forwards a RESULT_OK answer for this code to the caller and finishes.
	 */
	public static final int REQUESTCODE = 2000;

	private UserInfo		userInfo;

	private Activity		mActivity;
	private Context			mContext;
	private ThirdLogin		thirdLogin;

	private TextView		tvQQ;
	private TextView		tvWeibo;
	private TextView		tvWechat;

	private String			platform;

	/**
	 * Started for a result, using the caller's own request code.
	 */
	public static void LauncherActivity(Activity activity, int requestCode) {

		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivityForResult(intent, requestCode);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mContext = this;
		setContentView(R.layout.activity_login, false);

		initView();

		thirdLogin = new ThirdLogin();

		ShareSDK.initSDK(this);
		ShareSDK.removeCookieOnAuthorize(true); // 每次都要登录，不使用cookie

		userInfo = ChatReaderApplication.userInfo;

		setmListener(new MNetworkChangeListener());
		loadingError();
	}

	/**
	 * 网络变化监听
	 * 
	 * @packgename com.telsario.groundnut.wheatreader.activity
	 * @file LoginActivity.java
	 * 
	 */
	public class MNetworkChangeListener implements NetworkChangeListener {

		@Override
		public void open() {

		}

		@Override
		public void close() {
			loadingError();
		}

	}

	/**
	 * Both callbacks are empty here, so LoadingErrorUtils only manages the error panel and button.
	 */
	private void loadingError() {
		LoadingErrorUtils loadingErrorUtils = new LoadingErrorUtils();
		loadingErrorUtils.loadingError(mContext, (LinearLayout) findViewById(R.id.loadingError), (Button) findViewById(R.id.btnLoading), new LoadingErrorUtils.LoadingErrorListener() {

			@Override
			public void loading() {

			}

			@Override
			public void loadingSuccess() {

			}
		});
	}

	private void setIGetui() {
		if (ChatReaderApplication.userInfo != null) {
			// Uses the same per-username preference key and default as the launch screen. Nothing
			// is bound while there is no application user.
			boolean isOpenPush = PreferenceUtil.getBoolean(mContext, "SYSTEM_NOTIFY_" + ChatReaderApplication.userInfo.username, true);
			IGetuiPushUtil.bindAlias(isOpenPush, mContext, ChatReaderApplication.userInfo.id);
		}
	}

	private void initView() {
		tvQQ = (TextView) findViewById(R.id.tvQQ);
		tvWeibo = (TextView) findViewById(R.id.tvWeibo);
		tvWechat = (TextView) findViewById(R.id.tvWechat);

		tvQQ.setOnClickListener(this);
		tvWeibo.setOnClickListener(this);
		tvWechat.setOnClickListener(this);

		findViewById(R.id.ivLoginBack).setOnClickListener(this);
	}

	// 第三方登录
	private void thirdLogin(final String openId, final String token) {

		RequestParams rparams = new RequestParams();
		// platform holds the value from whichever button was tapped last.
		rparams.put("Platform", platform);
		rparams.put("OpenId", openId);
		rparams.put("Token", token);

		ThirdAuthLoginRequest req = new ThirdAuthLoginRequest();
		req.post("http://api.readerapp.example/User/Auth/Login.aspx", rparams, new ThirdAuthLoginRequest.ThirdAuthLoginListener() {
			@Override
			public void fail(int statuscode, String msg) {
				ToolUtil.Toast(mContext, "第三方登录接口抽风了，请再揉捏几次~");

			}

			@Override
			public void success(int statuscode, UserInfo info) {
				// The server response lacks these fields. Filling them in makes the stored record
				// carry the credentials that later requests send.
				info.platform = platform;
				info.openId = openId;
				info.token = token;
				info.lastLoginType = "1";
				ChatReaderApplication.userInfo = info;
				ChatReaderApplication.isLogin=true;
				UserDao.getInstance(mActivity).insertOrUpdateUser(info);
				ToolUtil.Toast(mContext, "登录成功");

				BroadcastComm.sendBroadCast(mContext, PersonalActivity.PERSONAL_INFO_CHANGE);

				// 我的页面刷新
				sendLoginBroad();
				// 设置个推别名
				setIGetui();
				// 最后一次登录账号记录
				UserUtil.getLastLogintime(LoginActivity.this, info.username);

				finish();
			}
		});

	}

	// 第三方注册
	private void thirdRegister(final String openId, final String token, final String name, final String url) {
		// The URL and name come from the ThirdLogin callback. Login is attempted only after a
		// successful registration; a failed registration just shows a toast.
		ThirdAuthRegisterRequest req = new ThirdAuthRegisterRequest();
		req.post(url, name, "", platform, openId, token, new ThirdAuthRegisterRequest.ThirdAuthRegisterListener() {
			
			@Override
			public void success(int statuscode, String msg) {
				thirdLogin(openId, token);

			}

			@Override
			public void fail(int statuscode, String msg) {
				ToolUtil.Toast(mActivity, "第三方登录接口抽风了，请再揉捏几次~");

			}
		});
	}

	private class MThirdLoginListener implements ThirdLogin.ThirdLoginListener {

		@Override
		public void thirdLogin(String openId, String token, String name, String url) {
			// All three buttons are re-enabled, whichever one started the attempt.
			tvQQ.setEnabled(true);
			tvWechat.setEnabled(true);
			tvWeibo.setEnabled(true);
			// 登录流程 先注册，然后再登录
			thirdRegister(openId, token, name, url);
		}

		@Override
		public void thirdLoginFail(Throwable arg0, int arg1) {
			ToolUtil.Toast(mContext, "登录失败");
			tvQQ.setEnabled(true);
			tvWechat.setEnabled(true);
			tvWeibo.setEnabled(true);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivLoginBack:
			finish();
			break;

		case R.id.tvQQ:// qq
			ToolUtil.Toast(mContext, "正在登陆中。。。请稍后");
			// The button stays disabled until ThirdLogin calls back, so repeated taps do not start
			// parallel authorizations.
			tvQQ.setEnabled(false);
			platform = "qq";
			thirdLogin.authorize(new QZone(this), new MThirdLoginListener());
			break;

		case R.id.tvWechat:// 微信好友
			ToolUtil.Toast(mContext, "正在登陆中。。。请稍后");
			tvWechat.setEnabled(false);
			platform = "wechat";
			thirdLogin.authorize(new Wechat(this), new MThirdLoginListener());
			break;

		case R.id.tvWeibo:// 新浪微博
			ToolUtil.Toast(mContext, "正在登陆中。。。请稍后");
			tvWeibo.setEnabled(false);
			platform = "weibo";
			thirdLogin.authorize(new SinaWeibo(this), new MThirdLoginListener());
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes this screen's successful result, with its data, on to the activity that opened
		// it.
		if (requestCode == LoginActivity.REQUESTCODE) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			}
		}

	}

	public void sendLoginBroad() {
		
		// Both application-wide collections are emptied before the broadcast that tells the mine
		// page about the new login.
		ChatReaderApplication.packets.clear();
		ChatReaderApplication.times.clear();
		
		Intent i = new Intent();
		i.setAction(MineFragment.LOGIN_INFOCHANGE_ACTION);
		sendBroadcast(i);
	}

}
