package com.telsario.groundnut.wheatreader.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.bean.LoadingCover;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.bean.VersionInfo;
import com.telsario.groundnut.wheatreader.dao.UserDao;
import com.telsario.groundnut.wheatreader.http.request.LoadingRequest;
import com.telsario.groundnut.wheatreader.http.request.ProductDetailRequest;
import com.telsario.groundnut.wheatreader.utils.ApkUpdateTool;
import com.telsario.groundnut.wheatreader.utils.IGetuiPushUtil;
import com.telsario.groundnut.wheatreader.utils.LoadingCoverTool;
import com.telsario.groundnut.wheatreader.utils.LoadingErrorUtils;
import com.telsario.groundnut.wheatreader.utils.UserUtil;
import com.telsario.groundnut.wheatreader.utils.XorValue;
import com.telsario.groundnut.wheatreader.widget.UpdateDialog;
import com.telsario.pzlibrary.utils.BitmapUtil;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.utils.XmlUtil;
import com.telsario.pzlibrary.widget.ImageIndicatorView;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;

import java.util.Map;

/**
 * 启动欢迎页
 * 
 * @file LoadingActivity.java
 * 
 */
public class LoadingActivity extends BaseActivity implements View.OnClickListener {
	private static final String	FILE		  = "/.groundnut_reader_user/";
	private static final String	FILE_NAME	  = "user.xml";
	private static final String	KEY_UN		  = "username";
	private static final String	KEY_CID		  = "cid";
	private static String		cId			  = "0";
	private static String		userName	  = "";
	private static final String	APP_FIRST_COME_IN	= "app_first_come_in";
	private ImageIndicatorView		guidViewPage;
	private ImageView			ivComeIn;
	private LinearLayout llpage;
	private LinearLayout llLoadingError;

	private int					curPageIndex;
	private UserInfo			uinfo;
	private TextView			tvLoadingMsg;
	private boolean				isOpenPush	= false;

	private int					num			  = 0;
	
	private long				time			= 0;

	/* 获取用户相关数据 */
	private void getUserData() {
		Map<String, String> data = XmlUtil.readXML(FILE, FILE_NAME, new String[] { KEY_UN, KEY_CID });
		if (data != null && data.size() > 0) {
			userName = data.get(KEY_UN);
			cId = data.get(KEY_CID);
		}
	}
	
	private String bid;


	private Handler	mHandler	= new Handler() {
								   @Override
								   public void handleMessage(Message msg) {
									   UserUtil.getLastLogintime(LoadingActivity.this, ChatReaderApplication.userInfo.username);
									   startActivity(new Intent(LoadingActivity.this, HomeActivity.class));
									   LoadingActivity.this.finish();
									   
									   long current=System.currentTimeMillis();
									   
									   System.out.println("运行时间" + (current-time));
									   
								   }
			};
	LoadingRequest		request;
	
	private void load(){
		if(StringUtil.isNotBlank(bid)){
			if(uinfo!=null)
				ChatReaderApplication.userInfo = uinfo;
			
			read();
		}else{
			versonChecked();
		}
	}
	
	private void loadingError() {
		LoadingErrorUtils loadingErrorUtils =new LoadingErrorUtils();
		loadingErrorUtils.loadingError(LoadingActivity.this,llLoadingError,(Button)findViewById(R.id.btnLoading),new LoadingErrorUtils.LoadingErrorListener() {
			
			@Override
			public void loading() {
				
				load();				
			}

			@Override
			public void loadingSuccess() {
				load();
			}
		});
	}

	/**
	 * 直接去阅读小说
	 * 
	 */
	private void read() {
		RequestParams params = new RequestParams();
		params.put("UN", StringUtil.isNotBlank(userName)?userName:(uinfo!=null?uinfo.username:""));
		params.put("novelid", bid);
		if(StringUtil.isNotBlank(bid)){
			if(!ToolUtil.isWifi(this, true)){
				finish();
				return;
			}
			ProductDetailRequest request = new ProductDetailRequest();
			request.get("http://api.readerapp.example/Product/Detail.aspx", params, new ProductDetailRequest.ProductDetailListener() {
				@Override
				public void fail(int statuscode, String message) {
					ToolUtil.Toast(LoadingActivity.this, message);
					finish();
				}

				@Override
				public void success(int statuscode, BookInfo binfo) {
					NovelReadOnlineActivity.LauncherActivity(LoadingActivity.this, bid, 0, binfo, "book_detail");
					finish();
				}
			});			
		}
	}
	
	

	/**
	 * 展示引导页
	 */
	private void showGuid() {
		guidViewPage.setVisibility(View.VISIBLE);
		
		Integer[] loadingImageArray = new Integer[] { R.drawable.loading_guid_1, R.drawable.loading_guid_2,
				R.drawable.loading_guid_3 };

		guidViewPage.setupLayoutByDrawable(loadingImageArray);
		guidViewPage.nolist(ImageIndicatorView.NO_ROUND_LIST);
		guidViewPage.setIndicateStyle(1);

		guidViewPage.show();
		
		guidViewPage.setOnItemChangeListener(new ImageIndicatorView.OnItemChangeListener() {

			@Override
			public void onPosition(int position, int nums) {
				if(position==nums-1){
					ivComeIn.setVisibility(View.VISIBLE);
				}else
				{
					ivComeIn.setVisibility(View.GONE);
				}
			}
			
			
		});
		
	}


	/* 获取版本信息 */
	private void versonChecked() {
		if(!ToolUtil.isWifi(this, true)){
			tvLoadingMsg.setText("网络连接失败,请打开网络连接!");
			return;
		}
		request = new LoadingRequest(new LoadingRequest.VersonCheckLisstener() {

			@Override
			public void onFailure(int statusCode, String msg) {
				if ("0".equals(cId) ) {
					tvLoadingMsg.setText("网络连接失败,点击重试");
				} else
					mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onSuccess(String cId, UserInfo userInfo, final VersionInfo versionInfo, String regTip, LoadingCover loadingCover) {
				if (userInfo != null) {
					if(uinfo!=null){
						userInfo.lastLoginType=uinfo.lastLoginType;
						userInfo.platform=uinfo.platform;
						userInfo.openId=uinfo.openId;
						userInfo.token=uinfo.token;
					}
					
					ChatReaderApplication.userInfo = userInfo;
					ChatReaderApplication.isLogin= true;
					UserDao.getInstance(LoadingActivity.this).insertOrUpdateUser(userInfo);
				}
				int u_id = ChatReaderApplication.userInfo.id;
				IGetuiPushUtil.bindAlias(isOpenPush, LoadingActivity.this, u_id);

				if (LoadingActivity.cId.equals("0")) {
					((ChatReaderApplication) getApplication()).httpClient.addHeader("ClientId", cId);
					LoadingActivity.cId = cId;
					LoadingActivity.userName = userInfo != null ? userInfo.username : "";
					writeUserData();
				}
				
				//处理下载启动页图啊
				if (loadingCover!=null&&loadingCover.largecover !=null) {
					LoadingCoverTool.getInstance().downLoadLoading(getApplicationContext(), loadingCover.largecover);
				}				
				
				// 版本更新
				if (versionInfo != null) {
					switch (versionInfo.updatestatus) {
					case "3":// 不需要更新
						break;

					case "2":// 可选更新
						new UpdateDialog(LoadingActivity.this, R.style.MyDialog, versionInfo.updatestatus + "", versionInfo.comment, versionInfo.download, new UpdateDialog.UpdateDialogOK() {

							@Override
							public void updateDialogOK() {
								ApkUpdateTool.startDownload(LoadingActivity.this, versionInfo.download);

								mHandler.sendEmptyMessage(0);
							}
						}, new UpdateDialog.UpdateDialogCancel() {
							@Override
							public void updateDialogCancel() {
								mHandler.sendEmptyMessage(0);
							}
						}).show();
						return;
					case "1":// 强制更新
						new UpdateDialog(LoadingActivity.this, R.style.MyDialog, versionInfo.updatestatus + "", versionInfo.comment, versionInfo.download, new UpdateDialog.UpdateDialogOK() {

							@Override
							public void updateDialogOK() {
								ApkUpdateTool.startDownload(LoadingActivity.this, versionInfo.download);

							}
						}, new UpdateDialog.UpdateDialogCancel() {
							@Override
							public void updateDialogCancel() {								
								finish();								
							}
						}).show();
						return;
					default:
						break;
					}				
				} 
				long current=System.currentTimeMillis();
				System.out.println("versonchecked运行时间" + (current-time));
				boolean isFirstComeIn=PreferenceUtil.getBoolean(getApplicationContext(), APP_FIRST_COME_IN, true);
				if(isFirstComeIn){
					PreferenceUtil.putBoolean(getApplicationContext(), APP_FIRST_COME_IN, false);
					showGuid();
				}else
					mHandler.sendEmptyMessage(0);
				
				
			}

		});

		// 只传递UserInfo
		RequestParams params = new RequestParams();
		if (uinfo != null) {

			if (uinfo.lastIsThirdLogin) {
				params.put("Platform", uinfo.platform);
				params.put("Token", uinfo.token);
				params.put("OpenId", uinfo.openId);
			} else {
				String token = uinfo.pwd;
				String username = uinfo.username;
				if (StringUtil.isNotBlank(token)) {
					token = XorValue.getEncode(token, "<password-xor-key>");
				}
				if (StringUtil.isNotBlank(username)) {
					username = XorValue.getEncode(username, "<username-xor-key>");
				}
				params.put("UN", username);
				params.put("PWD", token);
			}
		} else {
			if (StringUtil.isNotBlank(userName)) {
				params.put("UN", XorValue.getEncode(userName, "<username-xor-key>"));
			}
		}

		request.get("http://api.readerapp.example/User/VersionCheckNoUser.aspx", params);

	}

	/* 写用户相关数据 */
	private void writeUserData() {
		Map<String, String> map = new ArrayMap<String, String>();
		map.put(KEY_UN, userName);
		map.put(KEY_CID, cId);
		XmlUtil.createXML(FILE, FILE_NAME, map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivComeIn:
			mHandler.sendEmptyMessage(0);
			break;
		case R.id.tvLoadingMsg:
			 Object tag = tvLoadingMsg.getText();
			if (("网络连接失败,点击重试").equals(tag)) {
				versonChecked();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		time = System.currentTimeMillis();
		setContentView(R.layout.loading_layout, false);

		guidViewPage = (ImageIndicatorView) findViewById(R.id.guidViewPage);
		llpage=(LinearLayout) findViewById(R.id.llpage);
		ivComeIn = (ImageView) findViewById(R.id.ivComeIn);
		llLoadingError = (LinearLayout) findViewById(R.id.loadingError);
		
		ivComeIn.setOnClickListener(this);
		
		/* 设置闪屏 */
		Bitmap cover=LoadingCoverTool.getInstance().getLoadingCover(this);
		RelativeLayout rlLoadingBackGround=(RelativeLayout) this.findViewById(R.id.LoadingBackGround);
		if(cover!=null){
			rlLoadingBackGround.setBackgroundDrawable(BitmapUtil.getDrawable(cover));
		}else{
			rlLoadingBackGround.setBackgroundResource(R.drawable.loading_bg);
		}

		/*开启个推*/

		uinfo = UserDao.getInstance(this).getUser();

		// 获取Cid
		getUserData();
		// 通知开关(默认为true)
		String name = uinfo != null ? uinfo.username : userName;

		// 注册个推ID
		PushManager.getInstance().initialize(getApplicationContext());

		isOpenPush = PreferenceUtil.getBoolean(this, "SYSTEM_NOTIFY_" + name, true);


		if (isOpenPush) {
			PushManager.getInstance().turnOnPush(this);
		} else {
			PushManager.getInstance().turnOffPush(this);
		}

		tvLoadingMsg = (TextView) findViewById(R.id.tvLoadingMsg);
		tvLoadingMsg.setOnClickListener(this);
		tvLoadingMsg.setTag(0);

		if (!cId.equals("0")) {
			((ChatReaderApplication) getApplication()).httpClient.addHeader("ClientId", cId);
		}
		
		
		
		bid=getIntent().getStringExtra("bInfo");
		if(uinfo!=null){			
			ChatReaderApplication.userInfo=uinfo;
		}
		else
			ChatReaderApplication.userInfo.username = userName;
		//判断断网
		setmListener(new MNetworkChangeListener());
		loadingError();
	}

	public class MNetworkChangeListener implements NetworkChangeListener {
		@Override
		public void open() {					
            
		}

		@Override
		public void close() {				
			loadingError();
		}
				
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
