/*
 * Lists the user's reminder entries in a paged pull-to-refresh XListView and opens the comment
 * detail for a tapped entry. getRemind fetches pages only from the pull listeners and from the
 * callbacks handed to LoadingErrorUtils in loadingError, which onCreate calls last; initData
 * itself fetches nothing. A network listener hides the error layout when the connection opens and
 * reruns loadingError when it closes. On destroy, a broadcast with
 * MineFragment.UNREAD_REMIND_ACTION is sent and pending handler messages are dropped.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.DongtaiListAdapter;
import com.telsario.groundnut.wheatreader.bean.RemindInfo;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;
import com.telsario.groundnut.wheatreader.http.request.GetRemindListRequest;
import com.telsario.groundnut.wheatreader.utils.LoadingErrorUtils;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 我的动态界面
 */
public class DongtaiActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static void LauncherActivity(Context mContext) {
		mContext.startActivity(new Intent(mContext, DongtaiActivity.class));
	}

	private Activity mActivity;
	private XListView myDongtaiList;
	private DongtaiListAdapter mAdapter;
	/**
	 * Page to request next, counted from 1; it is advanced before load-more and rolled back when
	 * that load fails.
	 */
	private int page = 1;
	private List<RemindInfo> infos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dongtai, true);

		initView();
		initListeners();
		initData();
		setmListener(new MNetworkChangeListener());
		loadingError();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sendUnRemindChangeReceiver();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 列表项点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// One is subtracted so that list position 1 maps to adapter item 0; that item's commentid
		// is passed to CommentDetailActivity.
		String commentId = mAdapter.getItem(position - 1).getCommentid();
		CommentDetailActivity.launchActivity(mActivity, commentId);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initView() {
		mActivity = this;
		tvTitle.setText("我的动态");
		myDongtaiList = (XListView) findViewById(R.id.myDongtaiList);

		mAdapter = new DongtaiListAdapter(this);
		myDongtaiList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	private void initListeners() {
		myDongtaiList.setOnItemClickListener(this);
	}

	private void initData() {
		myDongtaiList.setDivider(getResources().getDrawable(R.drawable.line_gray));
		// Load-more starts disabled and is enabled only after a page reports that more pages
		// follow.
		myDongtaiList.setPullLoadEnable(false);
		myDongtaiList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts at page 1, whose result replaces the adapter data. The handler
				// message, with what 0, stops the spinners and records the refresh time.
				page = 1;
				getRemind(page);
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onLoadMore() {
				page = page + 1;
				getRemind(page);
			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			myDongtaiList.stopLoadMore();
			myDongtaiList.stopRefresh();
			if (msg.what == 0) {
				myDongtaiList.setRefreshTime(ToolUtil
						.getCurrentTimeTransToYMDHM());
			}
		}
	};

	private void getRemind(final int PageIndex) {
		GetRemindListRequest request = new GetRemindListRequest();
		RequestParams params = new RequestParams();
		// The page size is fixed at 10, and the page sent is the PageIndex argument.
		params.put("PageSize", 10);
		params.put("PageIndex", PageIndex);
		request.getRemind(params, new GetRemindListRequest.GetRemindListener() {

			@Override
			public void success(int status, int TotalPage, List<RemindInfo> result) {
			}

			@Override
			public void success(int status, int TotalPage, int Count,List<RemindInfo> result) {
				// Only the four-argument success is handled. With status 1, pages after the first
				// are appended and page 1 replaces the list. Load-more stays on while PageIndex is
				// below TotalPage, so page 1 of 3 keeps it on. Any other status rolls back a
				// load-more page. The spinners are stopped only when result is non-null.
				dismissLoading();
				if (result != null) {
					if (status == 1) {
						infos = result;
						if (PageIndex > 1) {
							mAdapter.addData(infos);
						} else {
							mAdapter.update(infos);
						}

						if (PageIndex < TotalPage) {
							myDongtaiList.setPullLoadEnable(true);
						} else {
							myDongtaiList.setPullLoadEnable(false);
						}
					} else {
						if (PageIndex > 1) {
							page = page - 1;
						}
					}
					myDongtaiList.stopLoadMore();
					myDongtaiList.stopRefresh();
				}
			}

			@Override
			public void fail(int status, String Msg) {
				dismissLoading();
				// Failure undoes the load-more increment: if page 3 fails the counter returns to
				// 2, so the next pull retries page 3.
				if (PageIndex > 1) {
					page = page - 1;
				}
				myDongtaiList.stopLoadMore();
				myDongtaiList.stopRefresh();
			}
		});
	}

	/**
	 * 发送广播
	 */
	private void sendUnRemindChangeReceiver() {
		Intent intent = new Intent(MineFragment.UNREAD_REMIND_ACTION);
		mActivity.sendBroadcast(intent);
	}

	/**
	 * 网络状态监听
	 */
	public class MNetworkChangeListener implements BaseActivity.NetworkChangeListener {

		@Override
		public void open() {
			// Hides the error layout once the connection is back; no reload is started here.
			findViewById(R.id.loadingError).setVisibility(View.GONE);
		}

		@Override
		public void close() {
			loadingError();
		}
	}

	/**
	 * 网络请求异常处理
	 */
	private void loadingError() {
		// Both callbacks reload the current page and show a loading dialog, which getRemind's
		// success or fail handler dismisses.
		LoadingErrorUtils errorUtils = new LoadingErrorUtils();
		errorUtils.loadingError(this,
				(LinearLayout)findViewById(R.id.loadingError),
				(Button)findViewById(R.id.btnLoading),
				new LoadingErrorUtils.LoadingErrorListener() {
					
					@Override
					public void loading() {
						getRemind(page);
						showLoading("正在加载数据");
					}
					
					@Override
					public void loadingSuccess() {
						getRemind(page);
						showLoading("正在加载数据");
					}
				});
	}

}
