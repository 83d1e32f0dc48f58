/*
 * Shows two swipeable tabs, consumption records and top-up records, each a paged pull-to-refresh
 * XListView fed by its own request class. onCreate builds the pager and lists, wires the
 * listeners, then requests page 1 of both lists. Tab clicks and page swipes both go through
 * changeStates, which keeps mFlag, the pager position, the selected labels and the sliding
 * indicator in step. Each list has its own page counter, which is advanced before a load-more
 * request and rolled back when that request fails. mHandler uses mFlag to stop the spinner of
 * whichever list is showing.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.AddMoneyListAdapter;
import com.telsario.groundnut.wheatreader.adapter.CostListAdapter;
import com.telsario.groundnut.wheatreader.adapter.FriendsPagerAdapter;
import com.telsario.groundnut.wheatreader.bean.AddMoneyInfo;
import com.telsario.groundnut.wheatreader.bean.CostInfo;
import com.telsario.groundnut.wheatreader.http.request.AddMoneyInfoRequest;
import com.telsario.groundnut.wheatreader.http.request.CostInfoRequest;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费/充值记录
 */
public class CostRecordActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Starts this activity from any Context; the intent carries no extras.
	 */
	public static void LauncherActivity(Context mContext) {
		mContext.startActivity(new Intent(mContext, CostRecordActivity.class));
	}

	// 1、view定义
	private ViewPager costView;
	private ImageView ivMoving;
	private TextView tv_cost;
	private TextView tv_add;
	/**
	 * Indicator width in pixels, half the display width, which is also the x offset of the second
	 * tab.
	 */
	private int ivMovingW;
	// 2、数据定义
	private List<View> listView = null;// 这个view是后面要使用的View了。
	private XListView myCostlist = null;
	private XListView myAddMoneylist = null;
	private CostListAdapter costListAdapter;
	private AddMoneyListAdapter addMoneyListAdapter;
	private List<CostInfo> costInfos;
	private List<AddMoneyInfo> addMoneyInfos;

	/**
	 * Current x offset of the indicator, either 0 or ivMovingW, used as the start point of the
	 * next slide animation.
	 */
	private float lastX = 0;// 记录最后一次滑动位置
	private int mFlag;// 状态标志，0代表消费记录，1代表充值记录
	/**
	 * Next page to request for each list, counted from 1; load-more increments it first, and a
	 * failed load-more decrements it back.
	 */
	private int costPage = 1;
	private int addMoneyPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_costrecord, true);
		initView();
		initListeners();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			// Drops pending messages so handleMessage cannot touch the lists after the activity is
			// gone.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cost:
			changeStates(0);
			break;
		case R.id.tv_addmoney:
			changeStates(1);
			break;
		default:
			break;
		}
	}

	private void initData() {
		// Both lists are loaded up front, so the second tab already has data when it is first
		// shown.
		initCostListData(costPage);
		initAddmoneyListData(addMoneyPage);
	}

	private void initListeners() {
		costView.setOnPageChangeListener(new PageChangeListener());
		tv_cost.setOnClickListener(this);
		tv_add.setOnClickListener(this);

		myCostlist.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts at page 1, whose result replaces the adapter contents instead
				// of appending. The message sent below has what 0, so it stops the visible list's
				// spinner and stamps its refresh time.
				costPage = 1;
				initCostListData(costPage);
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onLoadMore() {
				// The page is advanced before the request; on failure the response handler rolls
				// it back. For example, if page 3 fails the counter returns to 2, so the next pull
				// asks for page 3 again.
				costPage = costPage + 1;
				initCostListData(costPage);
			}
		});

		myAddMoneylist.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				addMoneyPage = 1;
				initAddmoneyListData(addMoneyPage);
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onLoadMore() {
				addMoneyPage = addMoneyPage + 1;
				initAddmoneyListData(addMoneyPage);

			}
		});
	}

	private void initView() {
		tvTitle.setText("消费记录");

		// 1、view定义
		LayoutInflater inflater = LayoutInflater.from(this);
		// Page 0 of the pager holds the consumption list and page 1 the top-up list; these indices
		// must match those used by changeStates and onPageSelected.
		listView = new ArrayList<View>();
		listView.add(inflater.inflate(R.layout.fans_list, null));
		listView.add(inflater.inflate(R.layout.attentions_list, null));
		costView = (ViewPager) findViewById(R.id.costView);
		costView.setAdapter(new FriendsPagerAdapter(listView));
		costView.setCurrentItem(0);
		tv_cost = (TextView) findViewById(R.id.tv_cost);
		tv_add = (TextView) findViewById(R.id.tv_addmoney);
		// lastX is still 0 here, so this call only sets the pager and labels and starts no
		// animation. That is why it can run before ivMoving is looked up below.
		changeStates(0);

		// 2、数据定义
		// 引入页卡1
		myCostlist = (XListView) listView.get(0).findViewById(R.id.fanslist);
		costListAdapter = new CostListAdapter(this);
		myCostlist.setAdapter(costListAdapter);
		// 引入页卡2
		myAddMoneylist = (XListView) listView.get(1).findViewById(
				R.id.attentionslist);
		addMoneyListAdapter = new AddMoneyListAdapter(this);
		myAddMoneylist.setAdapter(addMoneyListAdapter);

		// 3、view定义
		ivMoving = (ImageView) findViewById(R.id.iv_moving);
		// Example: on a 1080-pixel-wide display the indicator is 540 pixels wide, covering one of
		// the two tabs.
		ivMovingW = getWindowManager().getDefaultDisplay().getWidth() / 2;
		ivMoving.getLayoutParams().width = ivMovingW;
	}

	/**
	 * Switches the visible tab: 0 selects consumption, and any other value selects top-up. The
	 * lastX check slides the indicator only when it actually moves, so a repeated call for the
	 * same tab, as when onPageSelected follows a click, does not replay the animation.
	 */
	private void changeStates(int flag) {
		mFlag = flag;
		if (mFlag == 0) {
			// 显示消费记录
			costView.setCurrentItem(0);
			tv_cost.setSelected(true);
			tv_add.setSelected(false);

			if (lastX != 0) {
				itemMovingTo(lastX, 0);
				lastX = 0;
			}

		} else {
			// 显示充值记录
			costView.setCurrentItem(1);
			tv_cost.setSelected(false);
			tv_add.setSelected(true);

			if (lastX != ivMovingW) {
				itemMovingTo(lastX, ivMovingW);
				lastX = ivMovingW;
			}
		}
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			// arg0 ==1的时辰默示正在滑动，arg0==2的时辰默示滑动完毕了，arg0==0的时辰默示什么都没做。
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// arg0 :当前页面，及你点击滑动的页面 arg1:当前页面偏移的百分比
			// arg2:当前页面偏移的像素位置

		}

		@Override
		public void onPageSelected(int arg0) {
			// Swipes reuse the click path so the labels, mFlag and the indicator follow the pager.
			if (arg0 == 0) {
				// 显示消费记录
				changeStates(0);

			} else {
				// 显示充值记录
				changeStates(1);
			}
		}
	}

	/**
	 * item 滑动
	 */
	private void itemMovingTo(float fromXDelta, float toXDelta) {
		// Animates the indicator horizontally from fromXDelta to toXDelta over 500 ms. Fill-after
		// keeps it at the end position, which is why the next animation must start from lastX
		// rather than 0.
		TranslateAnimation animation = new TranslateAnimation(fromXDelta,
				toXDelta, 0, 0);
		animation.setDuration(500);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		ivMoving.startAnimation(animation);

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the list on the current tab, chosen by mFlag, is stopped; a message with what 0
			// marks a refresh and also updates that list's refresh time.
			if (mFlag == 0) {
				myCostlist.stopLoadMore();
				myCostlist.stopRefresh();
				if (msg.what == 0) {
					myCostlist.setRefreshTime(ToolUtil
							.getCurrentTimeTransToYMDHM());
				}
			} else {
				myAddMoneylist.stopLoadMore();
				myAddMoneylist.stopRefresh();
				if (msg.what == 0) {
					myAddMoneylist.setRefreshTime(ToolUtil
							.getCurrentTimeTransToYMDHM());
				}
			}
		}
	};

	/**
	 * 获取充值记录
	 */
	private void initAddmoneyListData(final int PageIndex) {
		AddMoneyInfoRequest addMoneyInfoRequest = new AddMoneyInfoRequest();
		RequestParams params = new RequestParams();
		// The request sends the page counter field, which equals PageIndex for every call in this
		// class, together with a fixed page size of 10.
		params.put("page", addMoneyPage);
		params.put("pagesize", 10);
		addMoneyInfoRequest.getAddMoneyInfos(params, new DataLoadedListener() {

			@Override
			public void onSuccess(String backflag, String info, Object obj) {
				if (obj == null) {
					ToolUtil.Toast(CostRecordActivity.this, "记录为空！");
				} else {
					addMoneyInfos = (List<AddMoneyInfo>) obj;
					addMoneyListAdapter.update(addMoneyInfos);
				}
			}

			@Override
			public void onSuccess(String backflag, String info, int TotalCount,
					Object obj) {
				// A backflag of "1" means success. Pages after the first are appended, and page 1
				// replaces the list. Load-more stays enabled while PageIndex is below TotalCount,
				// so page 2 of 5 keeps it on. A null obj changes nothing, but the spinners are
				// still stopped.
				if ("1".equals(backflag)) {
					if (obj != null) {
						addMoneyInfos = (List<AddMoneyInfo>) obj;
						if (PageIndex > 1) {
							addMoneyListAdapter.addData(addMoneyInfos);
						} else {
							addMoneyListAdapter.update(addMoneyInfos);
						}
						if (PageIndex < TotalCount) {
							myAddMoneylist.setPullLoadEnable(true);
						} else {
							myAddMoneylist.setPullLoadEnable(false);
						}
					}
				} else {
					// Any other flag undoes the increment made by onLoadMore.
					if (PageIndex > 1) {
						addMoneyPage = addMoneyPage - 1;
					}
				}

				myAddMoneylist.stopLoadMore();
				myAddMoneylist.stopRefresh();
			}

			@Override
			public void onFailure(String status, String strMsg) {
				// On network failure the page is rolled back the same way, and load-more is
				// switched off until a later success turns it on again.
				if (PageIndex > 1) {
					addMoneyPage = addMoneyPage - 1;
				}
				myAddMoneylist.stopLoadMore();
				myAddMoneylist.stopRefresh();
				myAddMoneylist.setPullLoadEnable(false);
			}
		});
	}

	/**
	 * 获取消费记录
	 */
	private void initCostListData(final int PageIndex) {
		// Follows the same flow as initAddmoneyListData, applied to the consumption list, costPage
		// and costListAdapter.
		CostInfoRequest costInfoRequest = new CostInfoRequest();
		RequestParams params = new RequestParams();
		params.put("page", costPage);
		params.put("pagesize", 10);
		costInfoRequest.getCostList(params, new DataLoadedListener() {

			@Override
			public void onSuccess(String backflag, String info, Object obj) {
				if (obj == null) {
					ToolUtil.Toast(CostRecordActivity.this, "记录为空！");
				} else {
					costInfos = (List<CostInfo>) obj;
					costListAdapter.update(costInfos);
				}
			}

			@Override
			public void onSuccess(String backflag, String info, int TotalCount,
					Object obj) {
				if ("1".equals(backflag)) {
					if (obj != null) {
						costInfos = (List<CostInfo>) obj;
						if (PageIndex > 1) {
							costListAdapter.addData(costInfos);
						} else {
							costListAdapter.update(costInfos);
						}
						if (PageIndex < TotalCount) {
							myCostlist.setPullLoadEnable(true);
						} else {
							myCostlist.setPullLoadEnable(false);
						}
					}
				} else {
					if (PageIndex > 1) {
						costPage = costPage - 1;
					}
				}

				myCostlist.stopLoadMore();
				myCostlist.stopRefresh();
			}

			@Override
			public void onFailure(String status, String strMsg) {
				if (PageIndex > 1) {
					costPage = costPage - 1;
				}
				myCostlist.stopLoadMore();
				myCostlist.stopRefresh();
				myCostlist.setPullLoadEnable(false);
			}
		});
	}

}
