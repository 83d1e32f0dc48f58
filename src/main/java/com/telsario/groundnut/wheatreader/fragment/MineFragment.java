package com.telsario.groundnut.wheatreader.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.BookShellActivity;
import com.telsario.groundnut.wheatreader.activity.CostRecordActivity;
import com.telsario.groundnut.wheatreader.activity.DongtaiActivity;
import com.telsario.groundnut.wheatreader.activity.FansActivity;
import com.telsario.groundnut.wheatreader.activity.LoginActivity;
import com.telsario.groundnut.wheatreader.activity.MyRedPacketListActivity;
import com.telsario.groundnut.wheatreader.activity.PayCenterActivity;
import com.telsario.groundnut.wheatreader.activity.PersonalActivity;
import com.telsario.groundnut.wheatreader.activity.QrShowActivity;
import com.telsario.groundnut.wheatreader.activity.ReadRecentActivity;
import com.telsario.groundnut.wheatreader.activity.SettingActivity;
import com.telsario.groundnut.wheatreader.activity.SubscriberActivity;
import com.telsario.groundnut.wheatreader.adapter.MyGridViewAdapter;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.dao.BookShelfDao;
import com.telsario.groundnut.wheatreader.dao.UserDao;
import com.telsario.groundnut.wheatreader.http.request.BookMarkListRequest;
import com.telsario.groundnut.wheatreader.http.request.GetUserInfoRequest;
import com.telsario.groundnut.wheatreader.http.request.GetVcodeRequest;
import com.telsario.groundnut.wheatreader.http.request.LoginRequest;
import com.telsario.groundnut.wheatreader.http.request.RegisterRequest;
import com.telsario.groundnut.wheatreader.http.request.ThirdAuthLoginRequest;
import com.telsario.groundnut.wheatreader.http.request.ThirdAuthRegisterRequest;
import com.telsario.groundnut.wheatreader.http.request.UnReadRemindCountRequest;
import com.telsario.groundnut.wheatreader.third.ThirdLogin;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;
import com.telsario.groundnut.wheatreader.utils.CommonUtils;
import com.telsario.groundnut.wheatreader.utils.IGetuiPushUtil;
import com.telsario.groundnut.wheatreader.utils.ImageTools;
import com.telsario.groundnut.wheatreader.utils.NowPayUtil;
import com.telsario.groundnut.wheatreader.utils.UserUtil;
import com.telsario.groundnut.wheatreader.utils.XorValue;
import com.telsario.pzlibrary.utils.BitmapUtil;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.MyGridView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends Fragment implements View.OnClickListener {

	private ImageView ivTopBg;
	private TextView PersonalLoginName, noLoginName;
	private TextView tv_fanscount, tv_attention, tv_yuebingcount,
			tv_remindcount, tv_bookcount, tv_bind;
	private TextView bt_ten, bt_twenty, bt_fifty;
	private View rootView;
	private RelativeLayout rl_costRecord, rl_myredpacket, rl_readRecord,
			rl_subscriber, rl_myBookshell, rl_nologin, rl_login;
	private RelativeLayout PersonalLoginLayout;
	private TextView RightTextView, bookshellSize, tvIntroduce;
	private LinearLayout ll_fans, ll_attentions, ll_reply;
	private MyGridView gvGridView;
	private Button imb_addmoney;
	public static String LOGIN_INFOCHANGE_ACTION = "login_infochange_action";
	public static String EXIT_LOGIN_ACTION = "exit_login_action";
	public static String INFOCHANGE_ACTION = "mine_infochange_action";
	public static String BOOKSHELF_CHANGE = "bookshelf_change";
	public static String UNREAD_REMIND_ACTION = "unread_remind_action";// 未读提醒
	private ImageView PersonalHead;
	private MineInfoChangeReceiver infoChange;
	private UserInfo userInfo;
	private MyGridViewAdapter mAdapter;
	private PayResultReceiver payResultReceiver;
	private UserExitBroad exitBroad;
	public Activity mActivity;
	private UserLoginBroad loginBroad;
	public BookShelfChangeRecevicer shelfChangeRecevicer;
	private UnReadRemindCountChangeReceiver unReadRemindCountChangeReceiver;
	private BookFavDeteleReceiver bookFavDeteleReceiver;
	private Button btnRegister, btnVcode, btnTime;
	private EditText etPhone, etVcode, etPass;
	private ImageView ivSee, iv_level, iv_qq, iv_weibo, iv_weixin, iv_2dcode;
	public static final String TAG = MineFragment.class.getSimpleName();
	private Boolean isShow = false;
	private int flag = 1;
	private List<BookInfo> bookInfos = new ArrayList<BookInfo>();
	private String phone, vCode, pw, platform;
	private int clickId = 0;

	private Dialog dialog;
	private PopupWindow payPopview;
	private ThirdLogin thirdLogin;

	private void ShowUserInfo(UserInfo userInfo, int flag1) {
		if (userInfo != null)
			this.userInfo = userInfo;

		if (StringUtil.isNotBlank(userInfo.icon)) {
			setUserImage();
		} else {
			ivTopBg.setImageResource(R.drawable.mine_top);
			PersonalHead.setImageResource(R.drawable.head_defualt);
		}
		if (userInfo.levelInfo != null) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity));
			imageLoader.displayImage(userInfo.levelInfo.getLevelicon(),
					iv_level);
		}
		tv_yuebingcount.setText(userInfo.fee + "米粒");
		PersonalLoginName
				.setText((StringUtil.isNotBlank(userInfo.nickname)) ? userInfo.nickname
						: userInfo.username);
		tvIntroduce.setText(userInfo.introduce);
		tv_fanscount.setText(userInfo.fans_count);
		tv_attention.setText(userInfo.follower_count);
		if (ChatReaderApplication.isLogin) {
			rl_nologin.setVisibility(View.GONE);
			rootView.findViewById(R.id.rl_login).setVisibility(View.VISIBLE);
		}

		if (flag1 == MineFragment.this.flag)
			initBookShellData();

		initUnReadRemindCount();
	}

	private void changeBackgroud(View view) {
		clickId = view.getId();
		switch (view.getId()) {
		case R.id.bt_ten:
			bt_ten.setBackgroundResource(R.drawable.red_kuang_bg);
			bt_twenty.setBackgroundResource(R.drawable.black_kuang_bg);
			bt_fifty.setBackgroundResource(R.drawable.black_kuang_bg);
			break;
		case R.id.bt_twenty:
			bt_ten.setBackgroundResource(R.drawable.black_kuang_bg);
			bt_twenty.setBackgroundResource(R.drawable.red_kuang_bg);
			bt_fifty.setBackgroundResource(R.drawable.black_kuang_bg);
			break;
		case R.id.bt_fifty:
			bt_ten.setBackgroundResource(R.drawable.black_kuang_bg);
			bt_twenty.setBackgroundResource(R.drawable.black_kuang_bg);
			bt_fifty.setBackgroundResource(R.drawable.red_kuang_bg);
			break;
		default:
			break;
		}
		showPayDetail(view);
	}

	private void getVcode() {
		btnTime.setVisibility(View.VISIBLE);
		btnVcode.setSelected(false);
		btnVcode.setClickable(false);
		new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				btnTime.setText(millisUntilFinished / 1000 + "");
			}

			@Override
			public void onFinish() {
				btnTime.setVisibility(View.GONE);
				btnVcode.setSelected(true);
				btnVcode.setClickable(true);
			}
		}.start();
		RequestParams params = new RequestParams();
		params.put("Type", CommonUtils.VCODE_TYPES.get("register"));
		params.put("Phone", phone);
		GetVcodeRequest request = new GetVcodeRequest();
		request.post("http://api.service.example/User/ValidateCode.aspx", params,
				new GetVcodeRequest.GetVcodeListener() {

					@Override
					public void success(int handle, String msg) {
						ToolUtil.Toast(mActivity, msg);
					}

					@Override
					public void fail(int handle, String msg) {
						ToolUtil.Toast(mActivity, msg);
					}
				});
	}

	private void initBookShellData() {
		bookInfos = BookShelfDao.getInstance(mActivity).getAllBook(
				String.valueOf(userInfo.id), 0);

		BookMarkListRequest request = new BookMarkListRequest();
		RequestParams params = new RequestParams();
		params.add("UN", userInfo.username);
		request.getBookMarkList(params,
				new BookMarkListRequest.BookMarkListener() {

					@Override
					public void success(String total, int pageSize,
							int pageIndex, List<BookInfo> list) {
						if (list != null) {
							MineFragment.this.list = list;
							for (BookInfo info2 : MineFragment.this.list) {

								if (!bookInfos.contains(info2)) {
									bookInfos.add(info2);
									info2.userId = ChatReaderApplication.userInfo.id
											+ "";
									info2.userName = ChatReaderApplication.userInfo.username;
									BookShelfDao.getInstance(getActivity())
											.insertOrUpdateBook(info2);
									BookShelfDao.getInstance(getActivity())
											.insertOrUpdateBookRecord(info2);
								}
							}
							bookshellSize.setText("(" + bookInfos.size()
									+ "本书)");
							if (bookInfos.size() > 6) {
								mAdapter.update(bookInfos.subList(0, 6));
							} else {
								mAdapter.update(bookInfos);
							}
							Log.d("bookInfos.size", bookInfos.size() + "");
							String str = String.format(
									mActivity.getResources().getString(
											R.string.collect_count),
									bookInfos.size(), 1);
							bookshellSize.setText(str);
						}
					}

					@Override
					public void fail(String handle, String msg) {
						bookInfos = BookShelfDao
								.getInstance(mActivity)
								.getAllBook(String.valueOf(userInfo.id), 0);
						String str = String
								.format(mActivity.getResources().getString(
										R.string.collect_count), bookInfos
										.size(), 1);
						bookshellSize.setText(str);
						if (bookInfos.size() > 6) {
							mAdapter.update(bookInfos.subList(0, 6));
						} else {
							mAdapter.update(bookInfos);
						}
					}
				});
	}

	private List<BookInfo> list;

	private void initUnReadRemindCount() {
		UnReadRemindCountRequest request = new UnReadRemindCountRequest();
		RequestParams params = new RequestParams();
		params.add("UN", userInfo.username != null ? userInfo.username : "");
		request.post("http://api.service.example/User/Remind/GetUnReadCount.aspx", params,
				new UnReadRemindCountRequest.GetUnReadRemindCountListener() {

					@Override
					public void success(int handle, String msg) {
						if ("".equals(msg) || StringUtil.isBlank(msg)) {
							tv_remindcount.setText("0");
						} else {
							tv_remindcount.setText(msg);
						}
					}

					@Override
					public void fail(int handle, String msg) {
					}
				});
	}

	private void initUserData(final int flag1) {

		GetUserInfoRequest request = new GetUserInfoRequest();
		request.getUser(new GetUserInfoRequest.GetUserInfoListener() {

			@Override
			public void success(int handle, UserInfo userInfo) {
				ChatReaderApplication.isLogin = true;
				ShowUserInfo(userInfo, flag1);
			}

			@Override
			public void fail(int handle, String msg) {
			}
		});
	}

	private void initView() {
		userInfo = ChatReaderApplication.userInfo;
		mActivity = getActivity();
		noLoginName = (TextView) rootView.findViewById(R.id.tv_nologinid);
		if (noLoginName.getVisibility() == View.VISIBLE) {
			noLoginName.setText("请先登录");
		}
		PersonalHead = (ImageView) rootView.findViewById(R.id.PersonalHead);
		ivTopBg = (ImageView) rootView.findViewById(R.id.ivTopBg);
		iv_2dcode = (ImageView) rootView.findViewById(R.id.iv_2dcode);
		PersonalLoginName = ((TextView) rootView
				.findViewById(R.id.PersonalLoginName));
		tvIntroduce = (TextView) rootView.findViewById(R.id.tvIntroduce);
		tv_fanscount = (TextView) rootView.findViewById(R.id.tv_fanscount);
		tv_attention = (TextView) rootView.findViewById(R.id.tv_attention);
		tv_yuebingcount = (TextView) rootView
				.findViewById(R.id.tv_yuebingcount);
		tv_remindcount = (TextView) rootView.findViewById(R.id.tv_remindcount);
		tv_bookcount = (TextView) rootView.findViewById(R.id.tv_bookcount);
		bookshellSize = (TextView) rootView.findViewById(R.id.bookshellSize);
		bt_ten = (TextView) rootView.findViewById(R.id.bt_ten);
		bt_ten.setTag(10);
		bt_twenty = (TextView) rootView.findViewById(R.id.bt_twenty);
		bt_twenty.setTag(20);
		bt_fifty = (TextView) rootView.findViewById(R.id.bt_fifty);
		bt_fifty.setTag(50);
		tv_bind = (TextView) rootView.findViewById(R.id.tv_bind);
		rl_costRecord = (RelativeLayout) rootView
				.findViewById(R.id.rl_costRecord);
		rl_myredpacket = (RelativeLayout) rootView
				.findViewById(R.id.rl_myredpacket);
		rl_readRecord = (RelativeLayout) rootView
				.findViewById(R.id.rl_readRecord);
		rl_subscriber = (RelativeLayout) rootView
				.findViewById(R.id.rl_subscriber);
		rl_myBookshell = (RelativeLayout) rootView
				.findViewById(R.id.rl_myBookshell);
		// 登录信息布局
		PersonalLoginLayout = (RelativeLayout) rootView
				.findViewById(R.id.PersonalLoginLayout);
		// 未登陆布局
		rl_nologin = (RelativeLayout) rootView.findViewById(R.id.rl_nologin);
		rl_login = (RelativeLayout) rootView.findViewById(R.id.rl_login);
		// 粉丝，关注 ，动态
		ll_fans = (LinearLayout) rootView.findViewById(R.id.ll_fans);
		ll_attentions = (LinearLayout) rootView.findViewById(R.id.ll_attentions);
		ll_reply = (LinearLayout) rootView.findViewById(R.id.ll_dongtai);

		gvGridView = (MyGridView) rootView.findViewById(R.id.bookshellgrid);
		imb_addmoney = (Button) rootView.findViewById(R.id.imb_addmoney);
		iv_level = (ImageView) rootView.findViewById(R.id.iv_level);
		mAdapter = new MyGridViewAdapter(mActivity, "mine");
		gvGridView.setAdapter(mAdapter);
		loginBroad = new UserLoginBroad();
		IntentFilter loginIf = new IntentFilter();
		loginIf.addAction(LOGIN_INFOCHANGE_ACTION);
		mActivity.registerReceiver(loginBroad, loginIf);

		infoChange = new MineInfoChangeReceiver();
		IntentFilter myfilter = new IntentFilter();
		myfilter.addAction(INFOCHANGE_ACTION);
		mActivity.registerReceiver(infoChange, myfilter);

		shelfChangeRecevicer = new BookShelfChangeRecevicer();
		IntentFilter shelfFilter = new IntentFilter();
		shelfFilter.addAction(BOOKSHELF_CHANGE);
		mActivity.registerReceiver(shelfChangeRecevicer, shelfFilter);

		unReadRemindCountChangeReceiver = new UnReadRemindCountChangeReceiver();
		IntentFilter unreadRimindFilter = new IntentFilter(UNREAD_REMIND_ACTION);
		mActivity.registerReceiver(unReadRemindCountChangeReceiver,
				unreadRimindFilter);

		exitBroad = new UserExitBroad();
		IntentFilter filter = new IntentFilter(EXIT_LOGIN_ACTION);
		mActivity.registerReceiver(exitBroad, filter);

		payResultReceiver = new PayResultReceiver();
		BroadcastComm.rigisterPayResultReceiver(mActivity, payResultReceiver);

		bookFavDeteleReceiver = new BookFavDeteleReceiver();

		BroadcastComm.rigisterReceiver(mActivity,
				"bookshelf_delete", bookFavDeteleReceiver);
	}

	private void login(String username, final String pwd) {
		RequestParams params = new RequestParams();

		params.put("un", XorValue.getEncode(username,
				"<USER_LOGIN_KEY>"));
		params.put("pwd", XorValue.getEncode(pwd,
				"<PASSWORD_KEY>"));
		LoginRequest request = new LoginRequest();
		request.post("http://api.service.example/user/login.aspx", params,
				new LoginRequest.LoginListener() {
					@Override
					public void success(int handle, UserInfo userInfo) {
						userInfo.platform = "";
						userInfo.openId = "";
						userInfo.token = "";
						userInfo.lastLoginType = "0";
						userInfo.pwd = pwd;
						// 登录成功
						ChatReaderApplication.userInfo = userInfo;
						ChatReaderApplication.isLogin = true;
						UserDao.getInstance(mActivity).insertOrUpdateUser(
								userInfo);
						sendLoginBroad();
						setIGetui();
						UserUtil.getLastLogintime(mActivity, userInfo.username);
						dialog.dismiss();
					}

					@Override
					public void fail(int handle, String msg) {
						ToolUtil.Toast(mActivity, msg);
					}
				});
	}

	/**
	 * 需要登录
	 */
	private boolean login() {
		if (!ChatReaderApplication.isLogin) {
			ToolUtil.Toast(mActivity, "请先登录");
			LoginActivity.LauncherActivity(mActivity, 1);
			return false;
		}
		return true;
	}

	private void register() {
		RequestParams params = new RequestParams();
		params.put("ValidateCode", vCode);
		params.put("UN", XorValue.getEncode(
				ChatReaderApplication.userInfo.username,
				"<USER_LOGIN_KEY>"));
		params.put("PWD",
				XorValue.getEncode(pw, "<PASSWORD_KEY>"));
		params.put("Phone", phone);
		RegisterRequest request = new RegisterRequest();
		request.post("http://api.service.example/User/I/BindPhone.aspx", params,
				new RegisterRequest.RegisterListener() {

					@Override
					public void success(int handle, String result) {
						if (handle == 1) {
							ToolUtil.Toast(mActivity, result);
							login(ChatReaderApplication.userInfo.username, pw);
						} else {
							ToolUtil.Toast(mActivity, result);
						}
					}

					@Override
					public void fail(int handle, String msg) {
						ToolUtil.Toast(mActivity, msg);
					}
				});
	}

	public static void sendMineInfoChangeReciver(Context context) {
		Intent intent = new Intent();
		intent.setAction(INFOCHANGE_ACTION);
		context.sendBroadcast(intent);
	}

	public static void sendMineInfoChangeReciver(Context context, String money) {
		Intent intent = new Intent();
		intent.putExtra("money", money);
		intent.setAction(INFOCHANGE_ACTION);
		context.sendBroadcast(intent);
	}

	private class BookFavDeteleReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("bookInfos.size", "BookFavDeteleReceiver");
			initBookShellData();
		}
	}

	public class UnReadRemindCountChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			initUnReadRemindCount();
		}
	}

	public class BookShelfChangeRecevicer extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			initBookShellData();
		}
	}

	public class MineInfoChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("money") == null) {
				initUserData(flag);
			} else {
				initUserData(0);
			}
		}
	}

	public class PayResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			tv_yuebingcount.setText(ChatReaderApplication.userInfo.fee
					+ "米粒");
		}
	}

	public class UserExitBroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (ChatReaderApplication.userInfo != null
					&& ChatReaderApplication.isLogin) {
				rl_nologin.setVisibility(View.VISIBLE);
				rl_login.setVisibility(View.GONE);
				ChatReaderApplication.userInfo = new UserInfo();
				ChatReaderApplication.isLogin = false;
				bookInfos.clear();
				UserDao.getInstance(mActivity).deleteUser();
				mAdapter.update(new ArrayList<BookInfo>());
				bookshellSize.setText("(0本书)");
				ShowUserInfo(ChatReaderApplication.userInfo, 0);
			}
		}
	}

	public class UserLoginBroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ShowUserInfo(ChatReaderApplication.userInfo, flag);
			Log.d("MineFragment", "MineFragment");
		}
	}

	private void setIGetui() {
		if (ChatReaderApplication.userInfo != null) {
			IGetuiPushUtil
					.bindAlias(
							PreferenceUtil.getBoolean(mActivity,
									"SYSTEM_NOTIFY_"
											+ ChatReaderApplication.userInfo.username,
									true), mActivity,
							ChatReaderApplication.userInfo.id);
		}
	}

	private void setListeners() {
		PersonalLoginName.setOnClickListener(this);
		iv_2dcode.setOnClickListener(this);
		imb_addmoney.setOnClickListener(this);
		bt_ten.setOnClickListener(this);
		bt_twenty.setOnClickListener(this);
		bt_fifty.setOnClickListener(this);
		rl_costRecord.setOnClickListener(this);
		rl_myredpacket.setOnClickListener(this);
		rl_readRecord.setOnClickListener(this);
		rl_subscriber.setOnClickListener(this);
		rl_myBookshell.setOnClickListener(this);
		noLoginName.setOnClickListener(this);
		ll_fans.setOnClickListener(this);
		ll_attentions.setOnClickListener(this);
		ll_reply.setOnClickListener(this);
		tv_yuebingcount.setOnClickListener(this);
		PersonalLoginLayout.setOnClickListener(this);
		rootView.findViewById(R.id.ivSetting).setOnClickListener(this);
	}

	private void showPayDetail(View payView) {
		int price = Integer.parseInt(payView.getTag() + "") * 100;
		NowPayUtil.gotoPay(mActivity, null, "paynow_alipay", price + "", "1111", "12");
	}

	private void showlnDialog() {
		View view = mActivity.getLayoutInflater().inflate(R.layout.fast_regersiter_dialog,
				null);
		/* 设置提示语 */
		TextView tvTips = (TextView) view.findViewById(R.id.tv_tips);
		tvTips.setText((Html.fromHtml(String.format(
				getResources().getString(R.string.register_tips), "账号和米粒"))));
		etPhone = (EditText) view.findViewById(R.id.etPhone);
		etVcode = (EditText) view.findViewById(R.id.etVcode);
		etPass = (EditText) view.findViewById(R.id.etPass);
		btnRegister = (Button) view.findViewById(R.id.btnRegister);
		btnVcode = (Button) view.findViewById(R.id.btnVcode);
		btnTime = (Button) view.findViewById(R.id.btnTime);
		ivSee = (ImageView) view.findViewById(R.id.ivSee);
		iv_qq = (ImageView) view.findViewById(R.id.iv_qq);
		iv_weibo = (ImageView) view.findViewById(R.id.iv_weibo);

		btnRegister.setOnClickListener(MineFragment.this);
		btnVcode.setOnClickListener(this);
		ivSee.setOnClickListener(this);
		iv_qq.setOnClickListener(this);
		iv_weibo.setOnClickListener(this);

		view.findViewById(R.id.iv_qq).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							platform = "qq";
							thirdLogin.authorize(new QZone(mActivity),
									new MThirdLoginListener());
						}
					}
				});
		view.findViewById(R.id.iv_weibo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							platform = "weibo";
							thirdLogin.authorize(new SinaWeibo(mActivity),
									new MThirdLoginListener());
						}

					}
				});

		dialog = new Dialog(mActivity, R.style.MyDialog);
		dialog.setContentView(view);
		dialog.show();
	}

	private void thirdLogin(final String openId, final String token) {
		RequestParams params = new RequestParams();
		params.put("Platform", platform);
		params.put("OpenId", openId);
		params.put("Token", token);
		ThirdAuthLoginRequest request = new ThirdAuthLoginRequest();
		request.post("http://api.service.example/User/Auth/Login.aspx", params,
				new ThirdAuthLoginRequest.ThirdAuthLoginListener() {

					@Override
					public void success(int handle, UserInfo userInfo) {
						userInfo.platform = platform;
						userInfo.openId = openId;
						userInfo.token = token;
						userInfo.lastLoginType = "1";
						ChatReaderApplication.userInfo = userInfo;
						ChatReaderApplication.isLogin = true;
						UserDao.getInstance(mActivity).insertOrUpdateUser(
								userInfo);
						ToolUtil.Toast(mActivity, "登录成功");
						sendLoginBroad();
						setIGetui();
						UserUtil.getLastLogintime(mActivity, userInfo.username);
					}

					@Override
					public void fail(int handle, String msg) {
						ToolUtil.Toast(mActivity, msg);

					}
				});
	}

	private void thirdRegister(final String openId, final String token,
			String nick, String icon) {
		ThirdAuthRegisterRequest request = new ThirdAuthRegisterRequest();
		request.post(icon, nick, "", platform, openId, token,
				new ThirdAuthRegisterRequest.ThirdAuthRegisterListener() {

					@Override
					public void success(int handle, String msg) {
						thirdLogin(openId, token);
					}

					@Override
					public void fail(int handle, String msg) {
						ToolUtil.Toast(mActivity, msg);
					}
				});
	}

	/**
	 * 初始化用户数据
	 */
	public void initData() {
		initUserData(flag);
	}

	private class MThirdLoginListener implements ThirdLogin.ThirdLoginListener {

		@Override
		public void thirdLogin(String openId, String token, String screenName,
				String userIcon) {
			Looper.prepare();
			thirdRegister(openId, token, screenName, userIcon);
			Looper.loop();
		}

		@Override
		public void thirdLoginFail(Throwable t, int errorCode) {
			ToolUtil.Toast(mActivity, "登录失败");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_mine, container, false);
		thirdLogin = new ThirdLogin();
		initView();
		gvGridView.setFocusable(false);
		ShowUserInfo(ChatReaderApplication.userInfo, 0);
		setListeners();
		initData();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(infoChange);
		mActivity.unregisterReceiver(loginBroad);
		mActivity.unregisterReceiver(shelfChangeRecevicer);
		mActivity.unregisterReceiver(unReadRemindCountChangeReceiver);
		mActivity.unregisterReceiver(exitBroad);
		mActivity.unregisterReceiver(payResultReceiver);
		mActivity.unregisterReceiver(bookFavDeteleReceiver);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			if (userInfo == null) {
				initData();
			}
			initUnReadRemindCount();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnVcode:
			if (StringUtil.isBlank(etPhone.getText().toString())) {
				ToolUtil.Toast(mActivity, "请输入手机号！");
			} else {
				phone = etPhone.getText().toString();
				getVcode();
			}
			break;
		case R.id.ivSee:
			if (!isShow) {
				etPass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				etPass.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			isShow = !isShow;
			break;
		case R.id.btnRegister:
			if (StringUtil.isBlank(etPhone.getText().toString())) {
				ToolUtil.Toast(mActivity, "请输入用户名！");
			} else if (StringUtil.isBlank(etVcode.getText().toString())) {
				ToolUtil.Toast(mActivity, "请输入验证码！");
			} else if (StringUtil.isBlank(etPass.getText().toString())) {
				ToolUtil.Toast(mActivity, "请输入密码！");
			} else {
				phone = etPhone.getText().toString();
				vCode = etVcode.getText().toString();
				pw = etPass.getText().toString();
				register();
			}
			break;
		case R.id.PersonalLoginLayout:
			if (login())
				PersonalActivity.LauncherActivity(mActivity, 1,
						userInfo.username);
			break;
		case R.id.ivSetting:
			SettingActivity.lancherActivity(mActivity);
			break;
		case R.id.ll_dongtai:
			if (login()) {
				DongtaiActivity.LauncherActivity(mActivity);
			}
			break;
		case R.id.ll_fans:
			if (login())
				FansActivity.LauncherActivity(mActivity, 1);
			break;
		case R.id.ll_attentions:
			if (login())
				FansActivity.LauncherActivity(mActivity, 2);
			break;
		case R.id.tv_yuebingcount: // 刷新米粒
			initUserData(0);
			break;
		case R.id.imb_addmoney:
			if (login())
				PayCenterActivity.launchActivity(mActivity);
			break;
		case R.id.bt_ten:
		case R.id.bt_twenty:
		case R.id.bt_fifty:
			if (login()) {
				changeBackgroud(v);
			}
			break;

		case R.id.rl_costRecord:
			if (login()) {
				CostRecordActivity.LauncherActivity(mActivity);
			}
			break;
		case R.id.rl_myredpacket:
			if (login())
				MyRedPacketListActivity.lancherActivity(mActivity);
			break;
		case R.id.rl_subscriber:
			if (login())
				SubscriberActivity.LauncherActivity(mActivity);
			break;
		case R.id.rl_readRecord:
			ReadRecentActivity.LauncherActivity(mActivity,
					userInfo.id + "");
			break;
		case R.id.rl_myBookshell:
			if (login())
				BookShellActivity.LauncherActivity(mActivity);
			break;
		case R.id.bt_surepay:
			ToolUtil.Toast(mActivity, "付款");
			break;
		case R.id.tv_nologinid:
			LoginActivity.LauncherActivity(mActivity, 1);
			break;
		case R.id.iv_2dcode:
			QrShowActivity.LauncherActivity(mActivity,
					((BitmapDrawable) PersonalHead.getDrawable()).getBitmap());
			break;
		case R.id.LeftButton:
			SettingActivity.lancherActivity(mActivity);
			break;
		default:
			break;
		}
	}

	public void sendLoginBroad() {
		Intent intent = new Intent();
		intent.setAction(LOGIN_INFOCHANGE_ACTION);
		mActivity.sendBroadcast(intent);
	}

	/**
	 * 亲们设置用户头像
	 */
	public void setUserImage() {
		if (userInfo != null) {
			ImageLoader.getInstance().loadImage(userInfo.icon,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {

						}

						@Override
						public void onLoadingFailed(String s, View view,
								FailReason failReason) {
							PersonalHead.setImageResource(R.drawable.head_defualt);
						}

						@Override
						public void onLoadingComplete(String s, View view,
								Bitmap bitmap) {
							if (bitmap != null) {
								int w = bitmap.getWidth() <= bitmap.getHeight() ? bitmap
										.getWidth() : bitmap.getHeight();
								int h = bitmap.getWidth() <= bitmap.getHeight() ? bitmap
										.getWidth() : bitmap.getHeight();
								Bitmap tempBp = ImageTools.blur(bitmap,
										bitmap.getHeight() / 2);

								ivTopBg.setImageDrawable(BitmapUtil
										.getDrawable(tempBp));
								Bitmap output = Bitmap.createBitmap(bitmap, 0,
										0, w, h);
								PersonalHead
										.setImageBitmap(ToolUtil
												.getRoundedCornerBitmap(output,
														2f));

								if (bitmap.isRecycled()) {
									bitmap.recycle();
								}
							} else {
								PersonalHead.setImageResource(R.drawable.head_defualt);
							}
						}

						@Override
						public void onLoadingCancelled(String s, View view) {

						}
					});
		}
	}
}
