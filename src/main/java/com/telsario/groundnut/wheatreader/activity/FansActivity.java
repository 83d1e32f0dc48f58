/*
 * Shows two paged lists of FriendInfo records, one from the fans list endpoint and one from the
 * follower list endpoint, in a two-page ViewPager with a tab bar and a sliding indicator image.
 * Tab clicks and page swipes both go through changeStates, which keeps the pager page, the
 * selected tab and the indicator position in step and stores the current tab in mFlag. Each list
 * loads page by page through its own counter (fansPage, attentionsPage): pull-to-refresh resets a
 * counter to 1, load-more raises it by one, and a failed or rejected load-more lowers it again. A
 * broadcast with action FANS_ATTENTIONS, or a new intent, reloads both lists from page 1. Tapping
 * a row opens WriterDetailActivity for that row's user id.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.AttentionsListAdapter;
import com.telsario.groundnut.wheatreader.adapter.FansListAdapter;
import com.telsario.groundnut.wheatreader.adapter.FriendsPagerAdapter;
import com.telsario.groundnut.wheatreader.bean.FriendInfo;
import com.telsario.groundnut.wheatreader.http.request.FansListRequest;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class FansActivity extends BaseActivity  implements  View.OnClickListener,AdapterView.OnItemClickListener{
	private List<View> listView = null;

	private TextView fans_counts,attentions_counts;
	private TextView fans;
	private TextView attentions;
	private ViewPager friendsView;
	private LinearLayout ll_fansbar,ll_attentionsbar;
	private XListView fanslist=null,attentionslist=null;
	private ImageView ivMoving;
	private FansListAdapter friendsFansListAdapter;
	private AttentionsListAdapter friendsAttListAdapter;
	/**
	 * Half the display width; it is both the indicator's width and the indicator's x offset when
	 * the second tab is shown.
	 */
	private int ivMovingW;
	/**
	 * Where the indicator currently appears, either 0 (first tab) or ivMovingW (second tab); it is
	 * the start point of the next slide animation.
	 */
	private float lastX = 0;
	private List<FriendInfo> fansInfos,attentionsInfos;
	private int fansPage = 1,attentionsPage=1;
	/**
	 * 0 while the first tab is shown, 1 otherwise; mHandler reads it to pick which list to stop.
	 */
	private int  mFlag;

	/**
	 * Broadcast action that makes an open instance reload both lists; the receiver is registered
	 * in initView and unregistered in onDestroy.
	 */
	public static String FANS_ATTENTIONS = "fans_attention";

	/**
	 * Starts this screen for a result with request code 1; type 1 opens on the first tab, type 2
	 * on the second, and any other value leaves the pager on page 0 with no tab marked selected.
	 */
	public static void LauncherActivity(Activity activity,int type){
		Intent it = new Intent(activity,FansActivity.class);
		it.putExtra("type",type);
		activity.startActivityForResult(it,1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans,true);

		// initView must run first, because initListeners attaches to the views it finds and the
		// callbacks started by initData write to them.
		initView();
		initListeners();
		initData();
	}

	/**
	 * Any type other than 0 selects the second page. The slide runs only when the indicator is not
	 * already at the target, so repeated taps on one tab do not replay it; with a 1080 px display,
	 * switching to the second tab slides from 0 to 540 and sets lastX to 540.
	 */
	private void changeStates(int type) {
		mFlag = type;
		if (type == 0) {
			friendsView.setCurrentItem(0);
			fans.setSelected(true);
			attentions.setSelected(false);
			if (lastX != 0) {
				itemMovingTo(lastX, 0);
				lastX = 0;
			}
		} else {
			friendsView.setCurrentItem(1);
			fans.setSelected(false);
			attentions.setSelected(true);
			if (lastX != ivMovingW) {
				itemMovingTo(lastX, ivMovingW);
				lastX = ivMovingW;
			}
			
		}
	}

	/**
	 * Fill-after keeps the indicator drawn at toX once the 150 ms animation ends, but the view's
	 * layout position does not change, so lastX is the only record of where it appears.
	 */
	private void itemMovingTo(float fromX, float toX) {
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
		animation.setDuration(150);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		ivMoving.startAnimation(animation);
	}

	/**
	 * Maps swipes to tab state: page 0 selects the first tab and any other page selects the
	 * second.
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {


		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			if (arg0 == 0) {
				changeStates(0);
			}else{
				changeStates(1);
			}
		}

	}

	/**
	 * Used at creation, by the broadcast receiver and by onNewIntent; because both requests are
	 * for page 1, their results replace the adapters' contents instead of appending.
	 */
	private void initData(){
		fansPage = 1;
		attentionsPage = 1;
		initFansListData(fansPage);
		initAttentionListData(attentionsPage);
	}
private List<String> attUids = new ArrayList<String>();

	private void initView(){
		tvTitle.setText("我的好友");

		friendsView = (ViewPager) findViewById(R.id.friendsView);

		LayoutInflater inflater = LayoutInflater.from(this);
		listView = new ArrayList<View>();
		friendsFansListAdapter = new FansListAdapter(this,ChatReaderApplication.userInfo);
		friendsAttListAdapter = new AttentionsListAdapter(this,ChatReaderApplication.userInfo);
		// The order of adding fixes page 0 as the fans list and page 1 as the attentions list,
		// which changeStates, onPageSelected and the listView.get indexes below rely on.
		listView.add(inflater.inflate(R.layout.fans_list, null));
		listView.add(inflater.inflate(R.layout.attentions_list, null));
		friendsView = (ViewPager) findViewById(R.id.friendsView);
		friendsView.setAdapter(new FriendsPagerAdapter(listView));
		friendsView.setCurrentItem(0);
		ll_fansbar = (LinearLayout)findViewById(R.id.ll_fansbar);
		ll_attentionsbar = (LinearLayout)findViewById(R.id.ll_attentionsbar);
		fans = (TextView) ll_fansbar.findViewById(R.id.fans);
		attentions = (TextView) ll_attentionsbar.findViewById(R.id.attentions);
		fans_counts =  (TextView) ll_fansbar.findViewById(R.id.fans_counts);
		attentions_counts =  (TextView) ll_attentionsbar.findViewById(R.id.attentions_counts);
		fanslist =  (XListView)listView.get(0).findViewById(R.id.fanslist);
		fanslist.setAdapter(friendsFansListAdapter);
		attentionslist =  (XListView)listView.get(1).findViewById(R.id.attentionslist);
		attentionslist.setAdapter(friendsAttListAdapter);

		ivMoving = (ImageView) findViewById(R.id.iv_moving);
		// For example, a 720 px wide display gives an indicator 360 px wide that slides between x
		// 0 and x 360.
		ivMovingW = ((getWindowManager().getDefaultDisplay().getWidth()) / 2);
		ivMoving.getLayoutParams().width = ivMovingW;

		// A missing extra yields -1, which matches neither case.
		int type = getIntent().getIntExtra("type",-1);
		switch (type){
			case 1:
				changeStates(0);
				break;
			case 2:
				changeStates(1);
				break;
		}

		// Must stay paired with the unregisterReceiver call in onDestroy.
		fansAttentionReceiver = new FansAttentionReceiver();
		IntentFilter fansFilter = new IntentFilter(FANS_ATTENTIONS);
		registerReceiver(fansAttentionReceiver, fansFilter);

	}
	private FansAttentionReceiver fansAttentionReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(fansAttentionReceiver);
		// Drops pending refresh messages so none reaches the list views after destruction.
		if(mHandler!= null){
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	class FansAttentionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent arg1) {
			initData();
		}
	}


	private void initListeners(){
		friendsView
				.setOnPageChangeListener(new PageChangeListener());
		ll_fansbar.setOnClickListener(this);
		ll_attentionsbar.setOnClickListener(this);
		fanslist.setOnItemClickListener(this);
		attentionslist.setOnItemClickListener(this);
		// onRefresh sends message 0 at once, so mHandler stops the current tab's list and stamps
		// the refresh time without waiting for the response; the request callback stops the list
		// again when the response arrives.
		fanslist.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				fansPage = 1;
				initFansListData(fansPage);
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onLoadMore() {
				// The counter is raised before the request; the callbacks lower it again on
				// failure, so fansPage 2 becomes 3, and a failed request returns it to 2 for the
				// next load-more.
				fansPage ++;
				initFansListData(fansPage);
			}
		});
		attentionslist.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				attentionsPage = 1;
				initAttentionListData(attentionsPage);
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onLoadMore() {
				attentionsPage++;
				initAttentionListData(attentionsPage);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ll_fansbar:
				changeStates(0);
				break;
			case R.id.ll_attentionsbar:
				changeStates(1);
				break;

		}

	}

	/**
	 * PageIndex decides whether results are appended or replace the list and whether more pages
	 * remain, while the page number actually sent comes from the fansPage field. Each request asks
	 * for 10 rows. Both stopLoadMore and stopRefresh run on every outcome because either gesture
	 * may have started the request.
	 */
	private void initFansListData(final int PageIndex){
		FansListRequest fansListRequest = new FansListRequest();
		RequestParams params = new RequestParams();
		params.put("pageindex", fansPage);
		params.put("pagesize", 10);
		params.put("UserId", ChatReaderApplication.userInfo.id);
		params.put("LDUN", ChatReaderApplication.userInfo.username);
		fansListRequest.getFans("http://if.reader.example/User/Fans/List.aspx",params, new FansListRequest.FanListListener(){
			@Override
			public void success(String code,String message,int pageCount,int count,Object obj) {
				if ("1".equals(code)){
					// The total count is formatted into the attentions_counts string with 1 as the
					// second argument.
					String str = String.format(getResources().getString(R.string.attentions_counts), count,1);
					fans_counts.setText(str);
					// A null payload leaves the adapter and the load-more setting as they were.
					if(obj!=null){
						fansInfos= (List<FriendInfo>) obj;
						if(PageIndex>1){
							friendsFansListAdapter.addData(fansInfos);
						}else{
							friendsFansListAdapter.update(fansInfos);
						}

						// More pages remain only below pageCount: page 2 of 3 keeps load-more on,
						// page 3 of 3 turns it off.
						if(PageIndex<pageCount){
							fanslist.setPullLoadEnable(true);
						}else{
							fanslist.setPullLoadEnable(false);
						}

					}
				}else {
					// A code other than "1" rolls the counter back only for load-more pages, so
					// page 1 keeps the counter at 1.
					if (PageIndex > 1) {
						fansPage --;
					}
				}
				fanslist.stopLoadMore();
				fanslist.stopRefresh();

			}

			@Override
			public void fail(String code,String message) {
				// On failure the count shows 0; a page-1 request empties the list, while a later
				// page keeps the rows already loaded and rolls the counter back; load-more is
				// turned off either way.
				String str = String.format(getResources().getString(R.string.attentions_counts), 0,1);
				fans_counts.setText(str);
				if(PageIndex>1){
					fansPage --;
				}else{
					fansInfos=new ArrayList<FriendInfo>();
					friendsFansListAdapter.update(fansInfos);
				}
				fanslist.stopLoadMore();
				fanslist.stopRefresh();
				fanslist.setPullLoadEnable(false);
			}
		});
	}

	/**
	 * Same flow as initFansListData against the follower endpoint, using attentionsPage,
	 * attentions_counts, attentionsInfos and the attentions adapter.
	 */
	public void initAttentionListData(final int PageIndex){
		FansListRequest fansListRequest = new FansListRequest();
		RequestParams params = new RequestParams();
		params.put("pageindex", attentionsPage);
		params.put("pagesize", 10);
		params.put("UserId", ChatReaderApplication.userInfo.id);
		params.put("LDUN", ChatReaderApplication.userInfo.username);
		fansListRequest.getFans("http://if.reader.example/User/Follower/List.aspx",params, new FansListRequest.FanListListener(){
			@Override
			public void success(String code,String message,int pageCount,int count,Object obj) {
				if ("1".equals(code)){
					String str = String.format(getResources().getString(R.string.attentions_counts), count,1);
					attentions_counts.setText(str);
					if(obj!=null){
						attentionsInfos= (List<FriendInfo>) obj;
						if(PageIndex>1){
							friendsAttListAdapter.addData(attentionsInfos);
						}else{
							friendsAttListAdapter.update(attentionsInfos);
						}
						if(PageIndex<pageCount){
							attentionslist.setPullLoadEnable(true);
						}else{
							attentionslist.setPullLoadEnable(false);
						}

					}
				} else {
					if (PageIndex > 1) {
						attentionsPage --;
					}
				}
				attentionslist.stopLoadMore();
				attentionslist.stopRefresh();

			}

			@Override
			public void fail(String code,String message) {
				String str = String.format(getResources().getString(R.string.attentions_counts), 0,1);
				attentions_counts.setText(str);
				if(PageIndex>1){
					attentionsPage --;
				}else{
					attentionsInfos=new ArrayList<FriendInfo>();
					friendsAttListAdapter.update(attentionsInfos);
				}
				attentionslist.stopLoadMore();
				attentionslist.stopRefresh();
				attentionslist.setPullLoadEnable(false);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Reloads both lists from page 1; the type extra of the new intent is not read, so the
		// shown tab stays as it was.
		super.onNewIntent(intent);
		initData();
	}

	/**
	 * Only the refresh handlers send message 0, and what 0 also sets the refresh time; the list
	 * acted on is chosen by mFlag, the current tab, not by which list sent the message.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mFlag == 0){
				fanslist.stopLoadMore();
				fanslist.stopRefresh();
				if(msg.what == 0){
					fanslist.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
				}
			}else{
				attentionslist.stopLoadMore();
				attentionslist.stopRefresh();
				if(msg.what == 0){
					attentionslist.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is lowered by one before the adapter lookup, so position 1 maps to adapter
		// item 0; nothing opens while the tapped list's adapter is empty.
		XListView listView = (XListView)parent;
		if(listView == fanslist){
			if(friendsFansListAdapter.getCount()>0){
				WriterDetailActivity.LauncherActivity(this,friendsFansListAdapter.getItem(position-1).getUserid());
			}
		}else if(listView == attentionslist) {
			if (friendsAttListAdapter.getCount() > 0) {
				WriterDetailActivity.LauncherActivity(this, friendsAttListAdapter.getItem(position - 1).getUserid());
			}
		}
	}
}
