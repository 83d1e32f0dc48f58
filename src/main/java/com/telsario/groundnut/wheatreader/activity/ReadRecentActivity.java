/*
 * Shows a user's recently read books by merging reading records stored locally with paged records
 * fetched from a server request. On page 1, getRecordBook reads the local records, then appends
 * server records whose ids are not already local; later pages only append the new server records
 * to the adapter. Each new server record is also written back to local storage, so a later page-1
 * load finds it locally. The page field is shared by pull-to-refresh, load-more, the shelf-change
 * broadcast and the request callbacks, which roll it back when a request for a later page fails.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.ReadRecentAdapter;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.bean.BookReadRecord;
import com.telsario.groundnut.wheatreader.dao.BookShelfDao;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;
import com.telsario.groundnut.wheatreader.http.request.ReadRecordListRequest;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ReadRecentActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private TextView tv_counts;
	private XListView readrecentList;
	private ReadRecentAdapter mAdapter;
	private BookShelfChangeRecevicer shelfChangeRecevicer;
	private List<BookInfo> dbBookInfos;
	private String userId;
	/**
	 * Current page index; reset to 1 by refresh and by the shelf-change broadcast, incremented by
	 * load-more, and decremented again when a later page fails.
	 */
	private int page = 1;
	/**
	 * Number of local records whose searchType is "1"; it is added to the displayed total.
	 */
	private int pegasusCount = 0;
	/**
	 * Holds the server records from the latest response that are not yet stored locally; onDestroy
	 * sets it to null, which also tells pending callbacks to do nothing.
	 */
	private List<BookInfo> waitUpdateBooks=new ArrayList<BookInfo>();
	/**
	 * Ids of the local records, used to skip server records that are already stored.
	 */
	private List<String> ids=new ArrayList<String>();
    /**
     * 启动screen
     */
    public static void LauncherActivity(Context ctx,String id) {
        Intent mIntent = new Intent(ctx, ReadRecentActivity.class);
        mIntent.putExtra("userId", id);
        ctx.startActivity(mIntent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_readrecent, true);
		initView();
		initListeners();
		initData();
		shelfChangeRecevicer=new BookShelfChangeRecevicer();
		// Registered here and unregistered in onDestroy, so a shelf change reloads the list only
		// while the screen exists.
		BroadcastComm.rigisterReceiver(ReadRecentActivity.this, MineFragment.BOOKSHELF_CHANGE, shelfChangeRecevicer);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		 if (mHandler != null) 
         {
             mHandler.removeCallbacksAndMessages(null);
         }
		 if (shelfChangeRecevicer!=null) {
				unregisterReceiver(shelfChangeRecevicer);
			}
		 if (waitUpdateBooks!=null) {
			waitUpdateBooks.clear();
			// A success callback arriving after this sees null and returns before touching any
			// views.
			waitUpdateBooks=null;
		}
	}
	private void initView() {
		userId = getIntent().getStringExtra("userId");
		tvTitle.setText("最近阅读");
		tv_counts = (TextView) findViewById(R.id.tv_counts);
		readrecentList = (XListView) findViewById(R.id.readrecentList);
		mAdapter = new ReadRecentAdapter(this);

		readrecentList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	private void initListeners() {
		readrecentList.setOnItemClickListener(this);
		readrecentList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				page = 1;
				getRecordBook(page);
				// Message 0 stops the list's refresh and load indicators and stamps the refresh
				// time right away, without waiting for the request to finish.
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onLoadMore() {
				page++;
				getRecordBook(page);
			}
		});
	}
	public class BookShelfChangeRecevicer extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Resetting to page 1 makes getRecordBook re-read the local records and replace the
			// adapter contents.
			page = 1;
			initData();	
		}
		
	}
	private void initData() {
		getRecordBook(page);	
	}

	private void getRecordBook(final int PageIndex) {
		// Reset and recounted only for page 1, so later pages keep the count taken then.
        showLoading("正在加载数据");
		if (page == 1) {
			pegasusCount = 0;
			ids.clear();
			dbBookInfos = BookShelfDao.getInstance(this).getAllBookRecord(
					userId);
			for (BookInfo info : dbBookInfos) {
				ids.add(info.id);
				if (StringUtil.isNotBlank(info.searchType) && "1".equals(info.searchType)) {//纯接口
					pegasusCount++;
				}
			}
		}
		ReadRecordListRequest mReadRecordListRequest = new ReadRecordListRequest();
		RequestParams params = new RequestParams();
		params.put("PageSize", 5);
		params.put("PageIndex",  PageIndex);
		mReadRecordListRequest.get(params, new ReadRecordListRequest.ReadRecordListListener() {
			@Override
			public void success(int retcode, int totalcount,
					int currpagecount, List<BookReadRecord> mList) {
				dismissLoading();
				if (waitUpdateBooks == null) {
					return;
				}
				if (retcode == 1) {
					waitUpdateBooks.clear();
					for(BookReadRecord record:mList){
							// Only page 1 rebuilds ids, so later pages are checked against the ids
							// collected on page 1.
							if (!ids.contains(record.novelid)) {
								BookInfo info=new BookInfo();
								info.id = record.novelid;
								info.chapterCode = record.chapter_code;
								info.site = record.position;
								info.readtime = record.lastreadtime;
								info.large_cover = record.large_cover;
								info.title = record.title;
								info.author = record.author;
								info.chapter_total = record.chapter_total;
								info.chapter_count = record.chapter_count;
								// A blank chapter code or total, or a total of "0", gives "0.0%"
								// instead of dividing by zero.
								if (StringUtil.isBlank(record.chapter_code)||StringUtil.isBlank(record.chapter_total)||"0".equals(record.chapter_total)) {
									info.reading = "0.0%";
								} else {
									// Progress is (chapter code + 1) / chapter total; for example,
									// code "4" with total "20" gives 5 / 20 = 0.25, shown as
									// "25.0%".
									float reading= (float) ((float) (Integer.parseInt(info.getChapterCode())+1)*1.0/Float.parseFloat(info.getChaptertotal()));
								DecimalFormat df   =new DecimalFormat("#0.0");
								info.reading = df.format(reading*100)+"%";
								}
								waitUpdateBooks.add(info);
							}
						}
					
					// Page 1 replaces the list with the local records followed by the new server
					// records; later pages only append their new records.
					if (page == 1) {
						if (null==dbBookInfos||dbBookInfos.size()==0) {
							mAdapter.update(waitUpdateBooks);
						} else {
							dbBookInfos.addAll(waitUpdateBooks);
							mAdapter.update(dbBookInfos);
						}
					} else {
						mAdapter.addData(waitUpdateBooks);
					}
					
					if(waitUpdateBooks!=null&&!waitUpdateBooks.isEmpty()){
						for (BookInfo info : waitUpdateBooks) {
							// Each new record is stamped with the logged-in user's id and name
							// before being inserted or updated locally.
							info.userId = ChatReaderApplication.userInfo.id+"";
							info.userName = ChatReaderApplication.userInfo.username;
							BookShelfDao.getInstance(ReadRecentActivity.this).insertOrUpdateBookRecord(info);
						}
						totalcount=totalcount+waitUpdateBooks.size();
					}
					// For example, a server totalcount of 12 with 2 new records and 3 local
					// searchType "1" records shows 17.
					totalcount = totalcount + pegasusCount;
					tv_counts.setText("共记录" + totalcount+ "本书");
					// Load-more stays enabled only while the requested index is below
					// currpagecount.
					if (PageIndex < currpagecount) {
						readrecentList.setPullLoadEnable(true);
					} else {
						readrecentList.setPullLoadEnable(false);
					}
				} else {
					if (PageIndex > 1) {
						// Undoes the increment from onLoadMore, so the next load-more asks for the
						// same page again.
						page--;
					}

				}
				readrecentList.stopLoadMore();
				readrecentList.stopRefresh();

			}

			@Override
			public void fail(int retcode, String error) {
				dismissLoading();
	            if (page == 1) {
	            	 // When page 1 fails, the screen falls back to the local records alone and
	            	 // disables both pull gestures.
	            	 String record = dbBookInfos!=null&&!dbBookInfos.isEmpty() ? "共记录" + dbBookInfos.size() + "本书":"共记录0本书";
	            	tv_counts.setText(record);
	            	readrecentList.setPullLoadEnable(false);
	            	readrecentList.setPullRefreshEnable(false);
	            	mAdapter.update(dbBookInfos);
				} else if (PageIndex > 1) {
					page--;
				}
				readrecentList.stopLoadMore();
			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			readrecentList.stopLoadMore();
			readrecentList.stopRefresh();
			if (msg.what == 0) {
				readrecentList.setRefreshTime(ToolUtil
						.getCurrentTimeTransToYMDHM());
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The list position is treated as one more than the adapter index, so one is subtracted
		// before the lookup.
		BookInfo item = mAdapter.getItem(position-1);
		if (null != item) {
			// Records with searchType "1" open through SearchResultActivity with their readUrl;
			// all others open in NovelReadOnlineActivity.
			if (StringUtil.isNotBlank(item.searchType)&&"1".equals(item.searchType)) {
				SearchResultActivity.LauncherActivity(this, "", item.readUrl,item.id);
				
			} else {
				NovelReadOnlineActivity.LauncherActivity(ReadRecentActivity.this,item.getId(), 0,item, "book_detail");
			}
		}

	}

}
