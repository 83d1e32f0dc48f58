/*
 * Drives a floating reward button and its expanding menu on a book screen. initView binds the
 * views, show or show1 loads the prop list once and builds a ComposerLayout menu with one icon per
 * prop, and tapping an icon checks login, refreshes the user from the server and then either opens
 * a recharge dialog or posts the reward. One Handler schedules every timed step: a repeating idle
 * animation on the button, which pauses while the menu is open, and a finish animation after a
 * paid reward. initView must run before any other method, because every view field is set there;
 * imgresList and prosList are index-aligned.
 */
package com.telsario.groundnut.wheatreader.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.LoginActivity;
import com.telsario.groundnut.wheatreader.activity.NovelReadOnlineActivity;
import com.telsario.groundnut.wheatreader.bean.RewardPropsData;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.dao.UserDao;
import com.telsario.groundnut.wheatreader.dialog.RechargeDialog;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;
import com.telsario.groundnut.wheatreader.http.request.GetUserInfoRequest;
import com.telsario.groundnut.wheatreader.http.request.RewardPropsListRequest;
import com.telsario.groundnut.wheatreader.http.request.RewardRequest;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.ComposerLayout;
import com.loopj.android.http.RequestParams;

import java.util.List;

@SuppressLint("NewApi")
public class RewardTools implements View.OnClickListener {
	private ComposerLayout clayout;
	private LinearLayout llCover;
	private ImageView rewardViewAnim;
	private ImageView rewardView;
	private Activity act;
	private RewardNovelListener listener;
	private int[] imgresList;
	private List<RewardPropsData> prosList;
	private String bid;
	private UserInfo userInfo;

	private RechargeDialog dialog;
	/**
	 * Period of the idle animation loop: 20 seconds between starts of runnable.
	 */
	private Long rewardTime = 20*1000l;
	private ImageView ivRewardFinish;
	private TextView tvRewardAdded;

	/**
	 * Clears every pending post on the shared handler (idle loop, stop runnables, finish-animation
	 * hide), so none of them runs against views after the host screen is gone.
	 */
	public void destory(){
		handler.removeCallbacksAndMessages(null);
		
	}
	

	/**
	 * All views come from v, so v must contain every id looked up here. In NovelReadOnlineActivity
	 * the button gets a different image and is resized to 40 with margins of 25 bottom and 10
	 * right, all through ToolUtil.pxTOdp; the cast requires the button's parent there to be a
	 * RelativeLayout.
	 */
	public void initView(Activity act, String bid,RewardNovelListener listener,
			View v) {
		this.act = act;
		this.bid = bid;
		this.listener = listener;
		clayout = (ComposerLayout) v.findViewById(R.id.clRewaed);
		llCover = (LinearLayout) v.findViewById(R.id.llCover);
		rewardViewAnim = (ImageView) v.findViewById(R.id.ivRewardAnim);
		rewardView = (ImageView) v.findViewById(R.id.ivReward);
		ivRewardFinish = (ImageView) v.findViewById(R.id.ivRewardFinish);
		tvRewardAdded = (TextView) v.findViewById(R.id.tvRewardValue);
		clayout = (ComposerLayout) v.findViewById(R.id.clRewaed);
		
		// The button stays disabled until initRewardProsData has built the menu and re-enables it.
		rewardView.setEnabled(false);
		llCover.setOnClickListener(this);
		rewardViewAnim.setOnClickListener(this);
		rewardView.setOnClickListener(this);
		
		if(act instanceof NovelReadOnlineActivity){
			rewardView.setImageResource(R.drawable.night);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rewardView.getLayoutParams();
			params.width = (int) ToolUtil.pxTOdp(act, 40);
			params.height = params.width;
			params.bottomMargin = (int) ToolUtil.pxTOdp(act, 25);
			params.rightMargin = (int) ToolUtil.pxTOdp(act, 10);
			rewardView.setLayoutParams(params);
		}
	}

	/**
	 * Each menu button's view id is handed to initReward as rewardImgRes, and reward() matches it
	 * against the drawable ids in imgresList, so a reward is sent only when a button's id equals
	 * its icon's drawable id.
	 */
	View.OnClickListener clickit = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (login()) {
				initReward(v.getId());
			}
		}
	};

	private interface RewardProsListListener {
		public void success();
	}

	/**
	 * Used by show1 so the menu opens as soon as the prop list has loaded.
	 */
	private class RewardProsListListenerImpl implements RewardProsListListener {

		@Override
		public void success() {
			show2();
		}

	}

	/**
	 * Fetches the prop list. On a non-null, non-empty result, imgresList gets one icon per prop at
	 * the same index as in prosList. A name that matches none of the six known constants leaves 0
	 * at that index. A null or empty result changes nothing, so the button stays disabled.
	 */
	private void initRewardProsData(final RewardProsListListener listener) {
		RewardPropsListRequest req = new RewardPropsListRequest();
		req.get("http://if.bookapp.example/Product/Props/List.aspx", null,
				new RewardPropsListRequest.RewardPropsListListener() {

					@Override
					public void success(int status, List<RewardPropsData> data) {
						if (data != null && data.size() > 0) {
							int len = data.size();
							imgresList = new int[len];
							prosList = data;
							for (int j = 0; j < len; j++) {
								RewardPropsData prop = data.get(j);
								if (prop.getName().equals(
										RewardPropsData.FAN_TUAN)) {
									imgresList[j] = R.drawable.icon_rice_balls;
								} else if (prop.getName().equals(
										RewardPropsData.TANG_YUAN)) {
									imgresList[j] = R.drawable.icon_glue_pudding;
								} else if (prop.getName().equals(
										RewardPropsData.ZONG_ZI)) {
									imgresList[j] = R.drawable.icon_dumplings;
								} else if (prop.getName().equals(
										RewardPropsData.JIANG_SHAN)) {
									imgresList[j] = R.drawable.icon_bucket;
								} else if (prop.getName().equals(
										RewardPropsData.MI_XIAN)) {
									imgresList[j] = R.drawable.icon_rice_noodle;
								} else if (prop.getName().equals(
										RewardPropsData.MA_TUAN)) {
									imgresList[j] = R.drawable.icon_sesame_balls;
								}
							}

							// When the menu expands, the idle loop is cancelled, both reward
							// images are hidden at once, and the cover is shown to catch outside
							// taps. Collapsing hides the cover and restarts the loop 2 seconds
							// later.
							clayout.init(imgresList,
									R.drawable.icon_composer_button, 0, 0,
									ComposerLayout.CENTERBOTTOM, (int) ToolUtil
											.pxTOdp(act, 120), 300,
									new ComposerLayout.OnComposerLayoutChangeListener() {

										@Override
										public void expandLayout() {
											handler.removeCallbacks(runnable);
											handler.postDelayed(stopRunnable1, 0l);
											llCover
													.setVisibility(View.VISIBLE);
										}

										@Override
										public void collapseLayout() {
											llCover.setVisibility(View.GONE);
											handler.postDelayed(runnable, 2000l);
											rewardView
													.setVisibility(View.VISIBLE);
											

										}
									});
							clayout.setButtonsOnClickListener(clickit);
							
							// The first idle animation starts 4 seconds after the menu is built.
							handler.postDelayed(runnable, 4000);
							rewardView.setEnabled(true);
							
							if(listener != null){
								listener.success();
							}
						}

					}

					@Override
					public void fail(int status, String message) {
						// A failure toast appears only when a listener was passed (show1), not
						// during the silent preload from show.
						if(listener != null){
							ToolUtil.Toast(act, "加载失败，请稍后重试");
						}
					}
				});
		
	}

	/**
	 * When not logged in, shows a prompt, launches LoginActivity with request value 1 and returns
	 * false, so the click does nothing more.
	 */
	private boolean login() {
		if (!ChatReaderApplication.isLogin) {
			ToolUtil.Toast(act, "请先登录");
			LoginActivity.LauncherActivity(act, 1);
			return false;
		}
		return true;
	}

	/**
	 * Refetches the user so the balance check uses the server's fee. The cached platform, openId,
	 * token, lastLoginType and pwd are copied onto the fetched record before it replaces the
	 * global user and is saved through UserDao. ChatReaderApplication.userInfo must be non-null at
	 * this point.
	 */
	private void initReward(final int rewardImgRes) {
		new GetUserInfoRequest().getUser(new GetUserInfoRequest.GetUserInfoListener() {

			@Override
			public void success(int status, com.telsario.groundnut.wheatreader.bean.UserInfo data) {
				UserInfo temp = ChatReaderApplication.userInfo;
				data.platform = temp.platform;
				data.openId = temp.openId;
				data.token = temp.token;
				data.lastLoginType = temp.lastLoginType;
				data.pwd = temp.pwd;
				ChatReaderApplication.userInfo = data;
				UserDao.getInstance(act).insertOrUpdateUser(data);
				reward(rewardImgRes);
			}

			@Override
			public void fail(int status, String message) {
				ToolUtil.Toast(act, "打赏失败");
			}
		});
	}

	/**
	 * Linear search for the clicked icon; only the first matching index is used. Cost is
	 * count*fee. For example, count 2 and fee 50 give 100: with a balance of 80 the recharge
	 * dialog opens for 100, and with 120 the request is posted with PropsCount 1.
	 */
	private void reward(int rewardImgRes) {
		userInfo = ChatReaderApplication.userInfo;
		if(userInfo != null){
			int len = imgresList.length;
			for (int i = 0; i < len; i++) {
				if(imgresList[i] == rewardImgRes){
					final RewardPropsData item = prosList.get(i);
					if((item.getCount()*item.getFee()) > userInfo.fee){
						dialog = new RechargeDialog(act, act);
						dialog.setmPraiseMoney(item.getCount()*item.getFee());
						dialog.show();
						return;
					}
					RequestParams params = new RequestParams();
					params.put("Tag", "novel_reward_" + bid);
					params.put("PropsCount", 1);
					params.put("PropsId", item.getId());
					params.put("NovelId", bid);
					params.put("UN", userInfo.username);

					RewardRequest req = new RewardRequest();
					req.post("http://if.bookapp.example/User/Order/Present.aspx", params,
							new RewardRequest.RewardListener() {

								@Override
								public void success(int status, String data) {
									// The local balance drops by the same product without a
									// refetch; in the example above, 120 becomes 20. The Mine
									// screen is then notified and the listener gets the amount.
									int sub = item.getCount()
											* item.getFee();
									userInfo.fee = userInfo.fee
											- sub;
									ChatReaderApplication.userInfo = userInfo;
									showRewardFinishAnim(item.getName(),"");
									MineFragment.sendMineInfoChangeReciver(act);
									if(listener != null){
										listener.rewardSuccess(sub);
									}
								}

								@Override
								public void fail(int status, String message) {
									ToolUtil.Toast(act, "打赏失败");
									
								}
							});
					break;
				}
			}
		}else{
			ToolUtil.Toast(act, "用户信息没有获取到，请重新登录！");
		}
		
	}

	/**
	 * Created during field initialisation with no Looper argument, so it binds to the constructing
	 * thread's Looper; that thread must have one.
	 */
	Handler handler = new Handler();
	/**
	 * One idle cycle: show the animated image and start its AnimationDrawable, hide the static
	 * button, schedule stopRunnable after 6880 ms, and repost itself after rewardTime. That gives
	 * 6.88 s of animation, then about 13.12 s of the static button. Any exception, such as the
	 * drawable not being an AnimationDrawable, is caught and only printed.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				rewardViewAnim.setVisibility(View.VISIBLE);
				AnimationDrawable anim = (AnimationDrawable) rewardViewAnim.getDrawable();  
				if(anim != null){
					anim.start();
				}
				rewardView.setVisibility(View.GONE);
				handler.postDelayed(stopRunnable, 6880l);
				handler.postDelayed(this, rewardTime);
			} catch (Exception e) {
				System.out.println("exception...");
			}
		}
	};

	/**
	 * Restores the static button. removeCallbacks drops any other pending copy, so posting this
	 * with delay 0 from onClick also cancels the 6880 ms stop already queued.
	 */
	Runnable stopRunnable = new Runnable() {
		public void run() {
			try {
				rewardViewAnim.setVisibility(View.GONE);
				rewardView.setVisibility(View.VISIBLE);
				handler.removeCallbacks(stopRunnable);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};
	/**
	 * Hides both images; it is posted when the menu expands.
	 */
	Runnable stopRunnable1 = new Runnable() {
		public void run() {
			try {
				rewardViewAnim.setVisibility(View.GONE);
				rewardView.setVisibility(View.GONE);
				handler.removeCallbacks(stopRunnable1);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};

	/**
	 * A tap on the cover toggles (collapses) the menu. A tap on either button first restores the
	 * static image, then toggles the menu.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llCover:
			clayout.rlButton.callOnClick();
			break;
		case R.id.ivRewardAnim:
			case R.id.ivReward:
			handler.postDelayed(stopRunnable, 0);
			clayout.rlButton.callOnClick();
			break;

		default:
			break;
		}
	}

	public interface RewardNovelListener{
		public void rewardSuccess(int price);
	}


	public void setBid(String bid) {
		this.bid = bid;
		
	}


	/**
	 * Preloads the prop list without opening the menu; it does nothing once the list is loaded.
	 */
	public void show() {
		if(prosList == null || prosList.isEmpty()){
			initRewardProsData(null);
		}
	}
	/**
	 * Loads the list and then opens the menu through the listener, or toggles the menu at once if
	 * the list is already there.
	 */
	public void show1() {
		if(prosList == null || prosList.isEmpty()){
			initRewardProsData(new RewardProsListListenerImpl());
		}else{
			clayout.rlButton.callOnClick();
		}
	}
	public void show2() {
		if(clayout != null){
			clayout.rlButton.callOnClick();
		}
	}
	
	/**
	 * Ends the finish animation by hiding the image and the label.
	 */
	Runnable stopAnimrunable = new Runnable() {
		
		@Override
		public void run() {
			ivRewardFinish.setVisibility(View.GONE);
			tvRewardAdded.clearAnimation();
			tvRewardAdded.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Maps a prop name to a frame animation and a repeat factor c, which is 1 for MA_TUAN and 2 or
	 * 3 for the others. An unknown name only shows a toast and returns. The total time is the sum
	 * of the frame durations times c. For example, 10 frames of 100 ms with c=3 give 3000 ms: the
	 * label grows from 0 to 1.2 about its centre over 1500 ms, keeps that scale, and is hidden at
	 * 3000 ms.
	 */
	public void showRewardFinishAnim(String data,String add){
		int rewardResId = 0, c=1;
		if(RewardPropsData.FAN_TUAN.equals(data)){
			rewardResId = R.anim.ft_anim;
			c = 2;
		}else if(RewardPropsData.JIANG_SHAN.equals(data)){
			rewardResId =  R.anim.ytjs_anim;
			c = 2;
		}else if(RewardPropsData.MI_XIAN.equals(data)){
			rewardResId = R.anim.mixian_anim;
			c = 3;
		}
		else if(RewardPropsData.MA_TUAN.equals(data)){
			rewardResId = R.anim.maituan_anim;
		}
		else if(RewardPropsData.ZONG_ZI.equals(data)){
			rewardResId = R.anim.zongzi_anim;
			c = 2;
		}
		else if(RewardPropsData.TANG_YUAN.equals(data)){
			rewardResId = R.anim.tangyuan_anim;
			c = 3;
		}else{
			ToolUtil.Toast(act, "作者收到打赏：“" + data + "” 一个");
		}
		
		if(rewardResId == 0) return;
		
		// If a finish animation is still showing, it is stopped and its pending hide is cancelled,
		// so the new run's hide timer is the only one. The old drawable must be an
		// AnimationDrawable.
		if(ivRewardFinish.getDrawable() != null){
			((AnimationDrawable)ivRewardFinish.getDrawable()).stop();
			ivRewardFinish.setImageResource(0);
			handler.removeCallbacks(stopAnimrunable);
		}
		
		ivRewardFinish.setImageResource(rewardResId);
		ivRewardFinish.setVisibility(View.VISIBLE);
		
		AnimationDrawable anim = (AnimationDrawable) ivRewardFinish.getDrawable(); 
		anim.start();
		int len = anim.getNumberOfFrames();
		int time = 0;
		for(int i = 0; i < len; i++){
			time +=  anim.getDuration(i);
		}
		
		time = time * c;
		
		ScaleAnimation sa = new ScaleAnimation(0f, 1.2f, 0f, 1.2f,  
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,  
                0.5f);
        sa.setDuration(time/2); 
        sa.setFillAfter(true);
        sa.setFillEnabled(true);
        // Shows add when it is not blank, otherwise "+" and the prop name; reward() passes "", so
        // it always gets "+name".
        if(StringUtil.isNotBlank(add)){
        	tvRewardAdded.setText(add);
        }else{
        	tvRewardAdded.setText("+" + data);
        }
       tvRewardAdded.setVisibility(View.VISIBLE);
       tvRewardAdded.clearAnimation();
       tvRewardAdded.startAnimation(sa);
        
		handler.postDelayed(stopAnimrunable, time);
	}
}
