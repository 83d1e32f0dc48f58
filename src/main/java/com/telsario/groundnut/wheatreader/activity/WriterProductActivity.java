/*
 * Lists an author's books in a pull-to-refresh XListView, ten per page, and opens
 * BookDetailActivity for a tapped book. The author id and display name come from the launch
 * intent. initData wires refresh and load-more to getBookList through a shared page counter, then
 * requests page 1 and shows a loading dialog. The paged success and failure callbacks dismiss that
 * dialog. Page 1 replaces the adapter's data, later pages are appended, and a failed later page
 * lowers the counter again.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.WriterProductAdapter;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.NovelListRequest;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class WriterProductActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private XListView productList;
	private WriterProductAdapter mAdapter;
	/**
	 * Current page. onLoadMore raises it before the request, and a failed later page lowers it
	 * again so the next pull repeats that page.
	 */
	private int page = 1;
	private List<BookInfo> bookList;
	private String authorId;

	/**
	 * @param context
	 * @param authorName
	 * @param authorId
	 */
	public static void LauncherActivity(Context context, String authorName,
			String authorId) {
		Intent intent = new Intent(context, WriterProductActivity.class);
		intent.putExtra("name", authorName);
		intent.putExtra("authorId", authorId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product, true);
		initView();
		initListeners();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	private void initView() {
		tvTitle.setText(getIntent().getStringExtra("name") + "的作品");
		productList = (XListView) findViewById(R.id.productList);
		mAdapter = new WriterProductAdapter(this);
		productList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	private void initListeners() {
		productList.setOnItemClickListener(this);
	}

	private void initData() {
		// authorId is read here, before the first getBookList call sends it as AuthorId.
		authorId = getIntent().getStringExtra("authorId");
		productList.setDivider(getResources().getDrawable(R.drawable.line_gray));
		// Load-more starts off and is enabled only after a page reports that more remain.
		productList.setPullLoadEnable(false);
		productList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				getBookList(page);
			}

			@Override
			public void onLoadMore() {
				page += 1;
				getBookList(page);
			}
		});
		getBookList(page);
		// The dialog is closed by dismissLoading in the paged success callback and in the failure
		// callback.
		showLoading("正在加载数据");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is reduced by one before looking up the adapter item, so row 1 opens the first
		// book.
		BookDetailActivity.LauncherActivity(this, mAdapter.getItem(position - 1)
				.getId());
	}

	public void getBookList(final int pageIndex) {
		NovelListRequest request = new NovelListRequest();
		RequestParams params = new RequestParams();
		params.put("AuthorId", authorId);
		params.put("PageSize", 10);
		params.put("PageIndex", pageIndex);
		request.getNovels(params, new DataLoadedListener() {
			// This overload, which has no total, resets the list's adapter and replaces its data.
			// It neither closes the loading dialog nor stops the list indicators.
			@Override
			public void onSuccess(String status, String msg,
					Object data) {
				if ("1".equals(status)) {
					if (data != null) {
						bookList = (List<BookInfo>) data;
						productList.setAdapter(mAdapter);
						mAdapter.update(bookList);
					}
				}
			}

			@Override
			public void onSuccess(String status, String msg,
					int totalCount, Object data) {
				dismissLoading();
				if ("1".equals(status)) {
					if (data != null) {
						bookList = (List<BookInfo>) data;
						if (pageIndex > 1) {
							mAdapter.addData(bookList);
						} else {
							mAdapter.update(bookList);
						}
						// Load-more stays on while pageIndex is below the reported totalCount. For
						// example, totalCount 3 enables it after pages 1 and 2 and disables it
						// after page 3.
						if (pageIndex < totalCount) {
							productList.setPullLoadEnable(true);
						} else {
							productList.setPullLoadEnable(false);
						}
					}
				}else{
					// Any status other than "1" on a later page undoes the onLoadMore increment;
					// page 4 failing sets page back to 3.
					if (pageIndex > 1) {
						page -= 1;
					}
				}
				productList.stopLoadMore();
				productList.stopRefresh();
			}

			@Override
			public void onFailure(String status, String msg) {
				// Failures close the dialog, stop both indicators and show a toast, but leave the
				// load-more setting as it was.
				dismissLoading();
				if (pageIndex > 1) {
					page -= 1;
				}
				productList.stopLoadMore();
				productList.stopRefresh();
				ToolUtil.Toast(WriterProductActivity.this, "加载失败");
			}
		});
	}

	/**
	 * 加载完成后关闭滚动效果
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Stops both indicators, and for message 0 also stamps the refresh time.
			productList.stopLoadMore();
			productList.stopRefresh();
			if (msg.what == 0) {
				productList.setRefreshTime(ToolUtil
						.getCurrentTimeTransToYMDHM());
			}
		}
	};
}
