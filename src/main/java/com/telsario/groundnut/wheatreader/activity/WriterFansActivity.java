/*
 * Shows an author's fans and the accounts the author follows as two pages of a ViewPager, each
 * holding a pull-to-refresh XListView with its own page counter and adapter. Tab bar clicks, page
 * swipes and the launch type all go through changeStates, which records the tab in mFlag, selects
 * the page and slides the indicator image. Each list loads ten items per request through
 * FansListRequest. Page 1 replaces a list's data and later pages append to it, and a list's page
 * counter is rolled back when a later page fails. The two adapters get references to each other
 * before any data arrives.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.content.Context;
import android.content.Intent;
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
import com.telsario.groundnut.wheatreader.bean.AuthorInfo;
import com.telsario.groundnut.wheatreader.bean.FriendInfo;
import com.telsario.groundnut.wheatreader.http.request.FansListRequest;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class WriterFansActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ViewPager friendsView;
	private List<View> listView = null;
	private XListView fanslist = null;
	private XListView attentionslist = null;
	private FansListAdapter friendsFansListAdapter;
	private AttentionsListAdapter friendsAttListAdapter;
	private List<FriendInfo> friendInfos;
	private List<FriendInfo> attentionsInfos;
	private LinearLayout ll_fansbar;
	private LinearLayout ll_attentionsbar;
	private ImageView ivMoving;
	private int ivMovingW;
	private TextView fans;
	private TextView attentions;
	private TextView fans_counts;
	private TextView attentions_counts;
	private AuthorInfo authorInfo;
	/**
	 * 0 while the fans tab is shown, 1 for attentions; mHandler reads it to pick which list to
	 * stop.
	 */
	private int mFlag;
	/**
	 * Current x offset of the indicator in pixels: 0 under the fans tab and ivMovingW under the
	 * attentions tab. changeStates compares against it to decide whether to animate.
	 */
	private float lastX = 0;
	/**
	 * Page counters start at 1; onLoadMore raises them before the request, and the callbacks lower
	 * them again when a later page fails.
	 */
	private int fansPage = 1;
	private int attentionsPage = 1;

	/**
	 * @param context
	 * @param type
	 * <ul>
	 * 1.粉丝列表
	 * </ul>
	 * <ul>
	 * 2.关注列表
	 * </ul>
	 * @param authorInfo
	 */
	public static void LauncherActivity(Context context, int type,
			AuthorInfo authorInfo) {
		// A type of 1 preselects fans and 2 preselects follows. authorInfo travels as a
		// Serializable extra, and its id is sent with every list request.
		Intent intent = new Intent(context, WriterFansActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("authorInfo", authorInfo);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans, true);
		initView();
		initListeners();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so handleMessage cannot touch the lists after the activity is
		// destroyed.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	private void initView() {
		tvTitle.setText("他的好友");
		// authorInfo must be read before the adapters are built, since both take it, and before
		// initData, whose requests read authorInfo.id.
		authorInfo = (AuthorInfo) getIntent().getSerializableExtra("authorInfo");
		friendsView = (ViewPager) findViewById(R.id.friendsView);
		LayoutInflater inflater = LayoutInflater.from(this);
		listView = new ArrayList<View>();
		friendsFansListAdapter = new FansListAdapter(this, authorInfo);
		friendsAttListAdapter = new AttentionsListAdapter(this, authorInfo);
		// Each adapter holds the other, so both lists can be reached from either one.
		friendsFansListAdapter.setAttentionAdapter(friendsAttListAdapter);
		friendsAttListAdapter.setFansAdapter(friendsFansListAdapter);
		listView.add(inflater.inflate(R.layout.fans_list, null));
		listView.add(inflater.inflate(R.layout.attentions_list, null));
		friendsView = (ViewPager) findViewById(R.id.friendsView);
		friendsView.setAdapter(new FriendsPagerAdapter(listView));
		friendsView.setCurrentItem(0);
		ll_fansbar = (LinearLayout) findViewById(R.id.ll_fansbar);
		ll_attentionsbar = (LinearLayout) findViewById(R.id.ll_attentionsbar);
		fans = (TextView) ll_fansbar.findViewById(R.id.fans);
		attentions = (TextView) ll_attentionsbar.findViewById(R.id.attentions);
		fans_counts = (TextView) ll_fansbar.findViewById(R.id.fans_counts);
		attentions_counts = (TextView) ll_attentionsbar
				.findViewById(R.id.attentions_counts);
		// The lists are looked up in the inflated page views rather than through the activity,
		// because those pages were inflated without a parent and are not in the activity's
		// hierarchy yet.
		fanslist = (XListView) listView.get(0).findViewById(R.id.fanslist);
		fanslist.setAdapter(friendsFansListAdapter);
		attentionslist = (XListView) listView.get(1).findViewById(
				R.id.attentionslist);
		attentionslist.setAdapter(friendsAttListAdapter);
		ivMoving = (ImageView) findViewById(R.id.iv_moving);
		// The indicator spans half the screen width, so shifting it by ivMovingW moves it from the
		// left tab to the right. For example, on a 1080-pixel-wide display it is 540 pixels wide
		// and slides between 0 and 540.
		ivMovingW = getWindowManager().getDefaultDisplay().getWidth() / 2;
		ivMoving.getLayoutParams().width = ivMovingW;
		// Type 1 opens on fans and type 2 on follows. Any other value, including the missing-extra
		// default of -1, leaves page 0 showing without calling changeStates, so neither tab is
		// marked selected.
		switch (getIntent().getIntExtra("type", -1)) {
		case 1:
			changeStates(0);
			break;
		case 2:
			changeStates(1);
			break;

		default:
			break;
		}
	}

	private void initListeners() {
		friendsView.setOnPageChangeListener(new PageChangeListener());
		ll_fansbar.setOnClickListener(this);
		ll_attentionsbar.setOnClickListener(this);
		fanslist.setOnItemClickListener(this);
		attentionslist.setOnItemClickListener(this);
		fanslist.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// The queued message 0 makes mHandler stop the current tab's indicators and stamp
				// the refresh time. The counter is then reset, so the request asks for page 1 and
				// the adapter replaces its data.
				mHandler.sendEmptyMessage(0);
				fansPage = 1;
				initFansListData(fansPage);
			}

			@Override
			public void onLoadMore() {
				fansPage += 1;
				initFansListData(fansPage);
			}
		});
		attentionslist.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				mHandler.sendEmptyMessage(0);
				attentionsPage = 1;
				initAttentionListData(attentionsPage);
			}

			@Override
			public void onLoadMore() {
				attentionsPage += 1;
				initAttentionListData(attentionsPage);
			}
		});
	}

	/**
	 * Both tabs load their first page at once, so switching tabs shows data without another
	 * request.
	 */
	private void initData() {
		initFansListData(fansPage);
		initAttentionListData(attentionsPage);
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			// Swipes land here; calling changeStates keeps mFlag, the tab highlight and the
			// indicator in step with the page.
			if (index == 0) {
				changeStates(0);
			} else {
				changeStates(1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_fansbar:
			changeStates(0);
			break;
		case R.id.ll_attentionsbar:
			changeStates(1);
			break;
		}
	}

	/**
	 * Clicks and page changes both end up here. The lastX checks stop a second call for the tab
	 * already shown, such as a click followed by its page change, from replaying the slide.
	 */
	private void changeStates(int index) {
		mFlag = index;
		if (index == 0) {
			friendsView.setCurrentItem(0);
			fans.setSelected(true);
			attentions.setSelected(false);
			ll_fansbar
					.setBackgroundColor(getResources().getColor(R.color.white));
			if (lastX != 0) {
				itemMovingTo(lastX, 0);
				lastX = 0;
			}
		} else {
			friendsView.setCurrentItem(1);
			fans.setSelected(false);
			attentions.setSelected(true);
			ll_attentionsbar.setBackgroundColor(getResources().getColor(
					R.color.white));
			if (lastX != ivMovingW) {
				itemMovingTo(lastX, ivMovingW);
				lastX = ivMovingW;
			}
		}
	}

	private void itemMovingTo(float fromXDelta, float toXDelta) {
		TranslateAnimation leftTransAnimation = new TranslateAnimation(
				fromXDelta, toXDelta, 0, 0);
		leftTransAnimation.setDuration(150);
		// Fill-after keeps the image at the end offset, because the animation moves only the
		// drawing and not the layout position.
		leftTransAnimation.setFillEnabled(true);
		leftTransAnimation.setFillAfter(true);// true:图片停在动画结束位置
		ivMoving.startAnimation(leftTransAnimation);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if ((XListView) parent == fanslist) {
			// The count check ignores clicks while the adapter is empty. position is reduced by
			// one before indexing, so row 1 opens the adapter's first friend.
			if (friendsFansListAdapter.getCount() > 0) {
				WriterDetailActivity.LauncherActivity(this,
						friendsFansListAdapter.getItem(position - 1)
								.getUserid());
			}
		} else if ((XListView) parent == attentionslist) {
			if (friendsAttListAdapter.getCount() > 0) {
				WriterDetailActivity.LauncherActivity(this,
						friendsAttListAdapter.getItem(position - 1)
								.getUserid());
			}
		}
	}

	/**
	 * Sends fansPage as pageindex, a page size of 10, the signed-in username as LDUN and the
	 * author's id as UserId. The callbacks run with the page that was asked for, captured in the
	 * final pageIndex.
	 */
	private void initFansListData(final int pageIndex) {
		FansListRequest request = new FansListRequest();
		RequestParams params = new RequestParams();
		params.put("pageindex", fansPage);
		params.put("pagesize", 10);
		params.add("LDUN", ChatReaderApplication.userInfo.username);
		params.add("UserId", "".equals(authorInfo.id)?"":authorInfo.id);
		request.getFans("http://api.reader.example/User/Fans/List.aspx", params,
				new FansListRequest.FanListListener() {
					@Override
					public void success(String status, String msg,
							int totalPages, int totalCount, Object data) {
						// Status "1" marks success. The count label shows totalCount even when
						// data is null.
						if ("1".equals(status)) {
							String countsInfo = String.format(getResources()
									.getString(R.string.attentions_counts),
									totalCount, 1);
							fans_counts.setText(countsInfo);
							if (data != null) {
								friendInfos = (List<FriendInfo>) data;
								// Later pages append to the list and page 1 replaces it, so a
								// refresh drops everything loaded before.
								if (pageIndex > 1) {
									friendsFansListAdapter.addData(friendInfos);
								} else {
									friendsFansListAdapter.update(friendInfos);
								}
								// Load-more stays available only while pages remain. For example,
								// with totalPages 3, pages 1 and 2 enable it and page 3 disables
								// it.
								if (pageIndex < totalPages) {
									fanslist.setPullLoadEnable(true);
								} else {
									fanslist.setPullLoadEnable(false);
								}
							}
						} else{
							// Undoing the onLoadMore increment makes the next pull retry the same
							// page; fansPage 3 failing goes back to 2.
							if (pageIndex > 1) {
								fansPage -= 1;
							}
						}
						// Both indicators are stopped on every outcome, since the same callback
						// ends either a refresh or a load-more.
						fanslist.stopLoadMore();
						fanslist.stopRefresh();
					}

					@Override
					public void fail(String status, String msg) {
						// On failure the label shows a count of 0, and load-more is turned off
						// until a later success enables it again.
						String countsInfo = String.format(getResources()
								.getString(R.string.attentions_counts), 0, 1);
						fans_counts.setText(countsInfo);
						if (pageIndex > 1) {
							fansPage -= 1;
						}
						fanslist.stopLoadMore();
						fanslist.stopRefresh();
						fanslist.setPullLoadEnable(false);
					}
				});
	}

	/**
	 * Follows the same request flow as the fans list, but against the follower list endpoint, and
	 * drives the attentions counter, label and adapter.
	 */
	private void initAttentionListData(final int pageIndex) {
		FansListRequest request = new FansListRequest();
		RequestParams params = new RequestParams();
		params.put("pageindex", attentionsPage);
		params.put("pagesize", 10);
		params.add("LDUN", ChatReaderApplication.userInfo.username);
		params.add("UserId", "".equals(authorInfo.id)?"":authorInfo.id);
		request.getFans("http://api.reader.example/User/Follower/List.aspx", params,
				new FansListRequest.FanListListener() {
					@Override
					public void success(String status, String msg,
							int totalPages, int totalCount, Object data) {
						if ("1".equals(status)) {
							String countsInfo = String.format(getResources()
									.getString(R.string.attentions_counts),
									totalCount, 1);
							attentions_counts.setText(countsInfo);
							if (data != null) {
								attentionsInfos = (List<FriendInfo>) data;
								if (pageIndex > 1) {
									friendsAttListAdapter
											.addData(attentionsInfos);
								} else {
									friendsAttListAdapter
											.update(attentionsInfos);
								}
								if (pageIndex < totalPages) {
									attentionslist.setPullLoadEnable(true);
								} else {
									attentionslist.setPullLoadEnable(false);
								}
							}
						} else{
							if (pageIndex > 1) {
								attentionsPage -= 1;
							}
						}
						attentionslist.stopLoadMore();
						attentionslist.stopRefresh();
					}

					@Override
					public void fail(String status, String msg) {
						String countsInfo = String.format(getResources()
								.getString(R.string.attentions_counts), 0, 1);
						attentions_counts.setText(countsInfo);
						if (pageIndex > 1) {
							attentionsPage -= 1;
						} else {
							// Unlike the fans tab, a failed first page also empties the attentions list.
							attentionsInfos = new ArrayList<>();
							friendsAttListAdapter.update(attentionsInfos);
						}
						attentionslist.stopLoadMore();
						attentionslist.stopRefresh();
						attentionslist.setPullLoadEnable(false);
					}
				});
	}

	/**
	 * 加载完成后关闭滚动效果
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Picks the list by the visible tab in mFlag, not by which list's refresh sent the
			// message. The refresh listeners send what 0, which also stamps the refresh time.
			if (mFlag == 0) {
				fanslist.stopLoadMore();
				fanslist.stopRefresh();
				if (msg.what == 0) {
					fanslist.setRefreshTime(ToolUtil
							.getCurrentTimeTransToYMDHM());
				}
			} else {
				attentionslist.stopLoadMore();
				attentionslist.stopRefresh();
				if (msg.what == 0) {
					attentionslist.setRefreshTime(ToolUtil
							.getCurrentTimeTransToYMDHM());
				}
			}
		}
	};
}
