/*
 * Runs the online novel reader: it fetches the book's readable chapter range and details, finds
 * where the user last stopped, then shows the current chapter file as swipeable pages built by
 * BookPageOnlineFactory inside a ViewPager. Per-chapter state is cached in readPageDatas by
 * chapter code, where loadMode moves from 0 (known, no file) to 1 (downloading) to 2 (file on
 * disk). Neighbouring chapters are prefetched, and unread paid chapters go through OrderBookUtil,
 * which reports back through the OrderBookInterface callbacks. Startup runs getChapterRange, load,
 * onInit, init, initPageView, getChapterDetailData, order and initRead in that order, since each
 * step needs state set by the one before. Receivers, two Handlers and a polling service started
 * here are released in onDestroy.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.ViewPagerAdapter;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.bean.BookReadRecord;
import com.telsario.groundnut.wheatreader.bean.ChapterDetailData;
import com.telsario.groundnut.wheatreader.bean.Comment;
import com.telsario.groundnut.wheatreader.bean.ReadPageData;
import com.telsario.groundnut.wheatreader.bean.TChapterListData;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.dao.BookShelfDao;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;
import com.telsario.groundnut.wheatreader.http.request.BookmarkAddRequest;
import com.telsario.groundnut.wheatreader.http.request.BookmarkDeleteRequest;
import com.telsario.groundnut.wheatreader.http.request.ChapterDetailRequest;
import com.telsario.groundnut.wheatreader.http.request.ChapterRangeRequest;
import com.telsario.groundnut.wheatreader.http.request.CommentListRequest;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.GetUserInfoRequest;
import com.telsario.groundnut.wheatreader.http.request.OfflineRequest;
import com.telsario.groundnut.wheatreader.http.request.OnlineRequest;
import com.telsario.groundnut.wheatreader.http.request.ProductDetailRequest;
import com.telsario.groundnut.wheatreader.http.request.ReadRecordListRequest;
import com.telsario.groundnut.wheatreader.receive.BatteryReceiver;
import com.telsario.groundnut.wheatreader.receive.BatteryReceiverBack;
import com.telsario.groundnut.wheatreader.service.TimedPollingSerice;
import com.telsario.groundnut.wheatreader.utils.BrightnessUtil;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;
import com.telsario.groundnut.wheatreader.utils.CommonUtils;
import com.telsario.groundnut.wheatreader.utils.DownloadUtil;
import com.telsario.groundnut.wheatreader.utils.GrabRedEnvelopeUtil;
import com.telsario.groundnut.wheatreader.utils.ImageTools;
import com.telsario.groundnut.wheatreader.utils.LoadingErrorUtils;
import com.telsario.groundnut.wheatreader.utils.OrderBookUtil;
import com.telsario.groundnut.wheatreader.utils.RewardTools;
import com.telsario.groundnut.wheatreader.widget.FixedSpeedScroller;
import com.telsario.groundnut.wheatreader.widget.read.BookPageOnlineFactory;
import com.telsario.groundnut.wheatreader.widget.read.ReadChapterPopup;
import com.telsario.groundnut.wheatreader.widget.read.ReadMoreSettingPopup;
import com.telsario.groundnut.wheatreader.widget.read.ReadPopup;
import com.telsario.groundnut.wheatreader.widget.read.ReadSharePopup;
import com.telsario.groundnut.wheatreader.widget.read.ReadTextView;
import com.telsario.groundnut.wheatreader.widget.read.TNovelFontData;
import com.telsario.pzlibrary.data.BaseData;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**
 * Implements OrderBookInterface so OrderBookUtil can hand purchase outcomes back through
 * orderSuccess, orderFail, autoOrderFail and autoOrderNextOrPre.
 */
@SuppressLint("NewApi")
public class NovelReadOnlineActivity extends BaseActivity implements
		OrderBookUtil.OrderBookInterface {
	/**
	 * Used both as the log tag and as the sender tag on bookshelf-change broadcasts.
	 */
	private static String Tag = NovelReadOnlineActivity.class.getSimpleName();
	private BookInfo bInfo;// 小说详细信息
	private String bid;// 小说id
	private UserInfo uinfo;// 用户信息
	private ViewPager mViewPager;
	private ViewPagerAdapter mPagerAdapter;
	private List<View> mPages;
	private LinearLayout llTop;
	private TextView tvChapterDes;
	private TextView tvWords;
	private TextView tvPrice;
	private TextView tvChapterName;
	private BookPageOnlineFactory pagefactory;
	/**
	 * Chapter code string to cached chapter state; filled by the detail-request callbacks and by
	 * getChapterInfo when a downloaded file is found, and read through getReadPageData, which
	 * falls back to disk.
	 */
	private ArrayMap<String, ReadPageData> readPageDatas = new ArrayMap<String, ReadPageData>();
	private LinearLayout llCover;
	private TextView tvBookName;
	/**
	 * Resource ids for text colour and page background; updateShowType replaces both from the
	 * ReadPopup tables.
	 */
	private int currTextColor = R.color.chapter_day;
	private int currBackgroundColor = R.drawable.novelread_bookbg_orange;
	private LinearLayout mLinear;
	private LinearLayout llChapter;
	private TextView tvChapter;
	/**
	 * Height in pixels of the chapter title band above the text; initView computes it only when
	 * isShowChapter is true, so otherwise it stays 0 and the band collapses.
	 */
	private int chapetHeight = 0;
	/**
	 * Font size in pixels, converted from sp in initView and in updateFontSize before it reaches
	 * the factory and each ReadTextView.
	 */
	private int deault_fontSize = 0;
	/**
	 * Line spacing in pixels, derived from the saved vSpace setting through ToolUtil.pxTOdp.
	 */
	private int default_vspace = 0;

	/**
	 * Page padding passed to every ReadTextView; the page factory can change it through the
	 * setPadding callback.
	 */
	private int mpadding = 17;

	long clickTime = 0;
	/**
	 * X coordinate of the last touch on a page; onTouch records it before onClick runs, so the
	 * click handler can tell which third of the screen was tapped.
	 */
	public int mX = 0;
	private Context mContext;
	private Activity mActivity;
	/**
	 * 是否显示头部章节
	 */
	private boolean isShowChapter = false;
	/**
	 * 当前章节码
	 */
	private String currentChapterCode = "0";
	/**
	 * Highest and lowest readable chapter codes from ChapterRangeRequest; getChapterDetailData
	 * parses both as integers to clamp navigation.
	 */
	private String max_chaptercode;
	private String min_chaptercode;
	/**
	 * 当前页面
	 */
	private int currentPage = 0;
	/**
	 * 阅读章节列表PopupWindow
	 */
	private ReadChapterPopup chapterPopup;
	/**
	 * 阅读更多设置PopupWindow
	 */
	private ReadMoreSettingPopup morePopop;
	/**
	 * 阅读PopupWindow
	 */
	private ReadPopup readPopup;
	/**
	 * 分享PopupWindow
	 */
	private ReadSharePopup sharePopup;
	/**
	 * Inflated root layout, shared with RewardTools and OrderBookUtil so they can attach their own
	 * overlays.
	 */
	private View rootView;
	/**
	 * 充值广播
	 */
	private PayResultReceiver payResultReceiver;
	private BatteryReceiver batteryReceiver;
	private View vBattery;
	private TextView tvTime;
	private TextView tvProgress;
	/**
	 * Launch source from the intent; the value "chapter" opens the chapter code passed in the
	 * intent at page 0 instead of the saved position.
	 */
	private String tag;
	/**
	 * Broadcast actions registered in onCreate for reward push messages and reward panel requests.
	 */
	public static String READ_REWARD_ACTION = "read_reward";
	public static String REWARD_ACTION = "reward";
	private ReadRewardReceiver readRewardReceiver;
	private RewardReceier rewardReceiver;
	private UserInfoChangedBroad userInfoChangedBroad;

	/**
	 * Shared red-envelope helper; initRedpacketView hands it the views, and the listener toggles
	 * its isGrab flag.
	 */
	private GrabRedEnvelopeUtil util;

	private RelativeLayout rlRoot;
	private RelativeLayout rlCover;
	private LinearLayout llRedPackets;
	private TextView tvRestTime;
	private ImageView ivGrabRight;
	private TextView tvStatus;
	private LinearLayout llGrabed;
	private TextView tvName;
	private TextView tvDesc;
	private LinearLayout llNoGrabed;
	private TextView tvName1;
	private TextView tvDesc1;
	private ImageView ivAuthorHead;

	private LinearLayout llBottom;
	private TextView tvRreward;
	private ImageView ivHead;
	/**
	 * Chapter code the reader was on before the last chapter move; orderFail restores it when a
	 * purchase does not go through.
	 */
	private String lastChapter;
	/**
	 * Time of the last online report; onDestroy resets it to 0.
	 */
	private Long oldTime = 0l;
	/**
	 * Minimum gap between online reports: 10 * 60 * 1000 = 600000 ms.
	 */
	private Long time = 10 * 60 * 1000l;
	/**
	 * Rotation interval of the bottom comment: 30 * 1000 = 30000 ms.
	 */
	private Long cTime = 30 * 1000l;
	/**
	 * Pool of fetched comments; each shown comment is removed, and an empty pool triggers a
	 * refetch.
	 */
	private List<Comment> cList = null;
	/**
	 * Comment page to request next; getCommentData resets it to 0 when the server echoes the
	 * requested page, so the following increment asks for page 1 again.
	 */
	private int page = 1;
	/**
	 * Last ViewPager position seen; -1 until initPageView sets it, and while it is -1
	 * onPageSelected skips the order checks.
	 */
	private int lastPage = -1;
	/**
	 * Counts calls to order(); only the first call for an unread chapter goes on to display it.
	 */
	private int isFirst = 0;

	public static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	Handler handler = new Handler();
	/**
	 * Reschedules itself before updating the comment, so the 30-second cycle keeps going even if
	 * the update throws; initBottomCommentData cancels this pending run when the pool empties, and
	 * getCommentData restarts it 100 ms after new comments arrive.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// 要做的事情
				handler.postDelayed(this, cTime);
				initBottomCommentData();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};

	private RewardTools rewardTools;
	/**
	 * Callbacks from the more-settings popup; share closes both the reading menu and this popup
	 * before opening the share sheet.
	 */
	ReadMoreSettingPopup.ReadMoreSettingInterface readMore = new ReadMoreSettingPopup.ReadMoreSettingInterface() {
		@Override
		public void share() {
			readPopup.dismiss();
			morePopop.dismiss();
			showSharePopup();
		}

		@Override
		public void gotoDetail() {
			morePopop.dismiss();
			BookDetailActivity.LauncherActivity(mContext, bid);
		}

		@Override
		public void autoMoeny() {
		}

		@Override
		public void addToDesk() {
			morePopop.dismiss();
			addShortcut();
		}
	};
	private OrderBookUtil orderUtil;

	/**
	 * Builds the launch intent; the chapter code is stored as a string because onCreate and init
	 * read it back with getStringExtra.
	 */
	public static void LauncherActivity(Context context, String bid,
			int currentChapterCode, BookInfo bInfo, String tag) {
		Intent intent = new Intent(context, NovelReadOnlineActivity.class);
		intent.putExtra("Novelid", bid);
		intent.putExtra("bInfo", bInfo);
		intent.putExtra("tag", tag);
		intent.putExtra("currentChapterCode", currentChapterCode + "");
		intent.putExtra("tag", tag);
		context.startActivity(intent);
	}

	/**
	 * Copies the current chapter, page and percentage into bInfo, then adds a remote bookmark;
	 * only on success is the book saved locally, the menu marked as collected and a +1 bookshelf
	 * broadcast sent. The book id, chapter id and chapter code must parse as integers.
	 */
	private void addBooksshelf() {
		bInfo.chapterCode = String.valueOf(pagefactory.getmCurrentChapterCode());
		bInfo.site = String.valueOf(pagefactory.getmCurrPage());
		pagefactory
				.setmCurrentChapterCode(pagefactory.getmCurrentChapterCode());
		bInfo.reading = pagefactory.getStrPercent();
		bInfo.userId = String.valueOf(uinfo.id);
		bInfo.userName = uinfo.username;
		new BookmarkAddRequest()
				.addBookmark(
						Integer.parseInt(bid),
						Integer.parseInt(getCurrReadPageData().mChapterDetailData
								.getId()), Integer.parseInt(pagefactory
								.getmCurrentChapterCode()), pagefactory
								.getmCurrPage(), new BookmarkAddRequest.BookmarkAddListener() {
					@Override
					public void fail(int code, String message) {
						ToolUtil.Toast(mContext, message);
					}

					@Override
					public void success(int code, String message) {
						BookShelfDao.getInstance(mActivity).insertOrUpdateBook(bInfo);
						readPopup.setCollected(true);
						BroadcastComm.sendBookshelfChangeBroadCast(mContext,
								bid, 1, Tag);
					}
				});
	}
	
	/**
	 * Saves the reading position: it returns early unless a book and a loaded chapter with an id
	 * exist, always writes the reading-record table, rewrites the shelf entry only when the book
	 * is already on the shelf, and then syncs a remote bookmark whose result is ignored.
	 */
	private void addOrUpdateBookRecord(){
		if(bInfo == null || StringUtil.isBlank(bid) ||
				getCurrReadPageData() == null ||
				getCurrReadPageData().mChapterDetailData == null ||
				StringUtil.isBlank(getCurrReadPageData().mChapterDetailData.getId())){
			return;
		}
		bInfo.chapterCode = pagefactory.getmCurrentChapterCode();
		bInfo.site = String.valueOf(pagefactory.getmCurrPage());
		pagefactory
				.setmCurrentChapterCode(pagefactory.getmCurrentChapterCode());
		bInfo.reading = pagefactory.getStrPercent();
		bInfo.userId = String.valueOf(uinfo.id);
		bInfo.userName = uinfo.username;
		bInfo.chapterTitle = tvChapterName.getText().toString();
		BookShelfDao DAO = BookShelfDao.getInstance(mActivity);
		DAO.insertOrUpdateBookRecord(bInfo);
		// Looks up the shelf entry by user id and book id, so books that are only in the reading
		// record are not added to the shelf here.
		BookInfo oldBookInfo = BookShelfDao.getInstance(mContext).getBookByBid(bInfo.userId, bInfo.id);
		if(oldBookInfo != null){
			oldBookInfo.chapterCode = pagefactory.getmCurrentChapterCode();
			oldBookInfo.site = String.valueOf(pagefactory.getmCurrPage());
			oldBookInfo.reading = pagefactory.getStrPercent();
			oldBookInfo.userId = String.valueOf(uinfo.id);
			oldBookInfo.userName = uinfo.username;
			oldBookInfo.chapterTitle = tvChapterName.getText().toString();
			DAO.insertOrUpdateBook(oldBookInfo);
		}
		new BookmarkAddRequest()
				.addBookmark(
						Integer.parseInt(bid),
						Integer.parseInt(getCurrReadPageData().mChapterDetailData
								.getId()), Integer.parseInt(pagefactory
								.getmCurrentChapterCode()), pagefactory
								.getmCurrPage(), new BookmarkAddRequest.BookmarkAddListener() {
					@Override
					public void fail(int code, String message) {
						
					}

					@Override
					public void success(int code, String message) {
					}
				});
	}

	/**
	 * Asks the launcher to install a home-screen icon whose intent opens LoadingActivity with the
	 * book id under the "bInfo" key.
	 */
	private void addShortcut() {
		// 创建快捷方式的Intent
		Intent shortcutintent = new Intent(ACTION_ADD_SHORTCUT);
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		// 需要现实的名称
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, bInfo.getTitle());
		// 快捷图片
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(
                mContext, R.drawable.ic_launcher));
		// 点击快捷图片，运行的程序主入口

		Intent intent = new Intent(mActivity, LoadingActivity.class);
		intent.putExtra("bInfo", bid);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		// 发送广播
		sendBroadcast(shortcutintent);
	}

	/**
	 * Removes the book from the remote bookmarks with a one-element batch; only on success is the
	 * local row deleted, the menu unmarked and a -1 bookshelf broadcast sent.
	 */
	private void deleteBook() {
		bInfo.chapterCode = pagefactory.getmCurrentChapterCode();
		bInfo.site = String.valueOf(pagefactory.getmCurrPage());
		pagefactory
				.setmCurrentChapterCode(pagefactory.getmCurrentChapterCode());
		bInfo.reading = pagefactory.getStrPercent();
		List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>();
		Map<String, Integer> map = new ArrayMap<String, Integer>();
		map.put("novelid", Integer.parseInt(bInfo.id));
		list.add(map);
		new BookmarkDeleteRequest().batchDelete(list,
				new BookmarkDeleteRequest.BookmarkDeleteListener() {
					@Override
					public void fail(int code, String message) {
						ToolUtil.Toast(mContext, message);
					}

					@Override
					public void success(int code, String message) {
						BookShelfDao.getInstance(mActivity).delete(
								bInfo.id,
								String.valueOf(uinfo.id));
						readPopup.setCollected(false);
						BroadcastComm.sendBookshelfChangeBroadCast(mContext,
								bid, -1, Tag);
					}
				});
	}

	/**
	 * With flag true, the chapter data has just arrived for a neighbour: it is linked to the
	 * current chapter as next or previous, and the method stops if it is the current chapter
	 * itself or is already cached. Otherwise, or with flag false, it either auto-buys the chapter
	 * or downloads its file.
	 */
	private void download(ChapterDetailData mChapterDetailData, String Direct,
			boolean flag) {
		if (flag) {
			ReadPageData currReadPageData = getCurrReadPageData();
			if (null != currReadPageData) {
				ChapterDetailData mChapterDetailData_curr = currReadPageData.mChapterDetailData;
				if (mChapterDetailData_curr.getChapterCode().equals(
						mChapterDetailData.getChapterCode())) {
					return;
				}
				if (Direct.equals("next")) {
					mChapterDetailData_curr
							.setNextChapterCode(mChapterDetailData
									.getChapterCode());
				} else {
					mChapterDetailData_curr
							.setPreChapterCode(mChapterDetailData
									.getChapterCode());
				}
			}
			ReadPageData oldReadPageData = readPageDatas
					.get(mChapterDetailData.getChapterCode());
			if (null != oldReadPageData) {
				return;
			} else {
				oldReadPageData = new ReadPageData();
				oldReadPageData.loadMode = 0;
				oldReadPageData.mChapterDetailData = mChapterDetailData;
				readPageDatas.put(
						oldReadPageData.mChapterDetailData.getChapterCode(),
						oldReadPageData);
			}
		}
		// Auto-buys only when the chapter is unread, auto-charge is on and the balance is strictly
		// greater than the fee; with balance 10 and fee 10 it goes to downloadFile, whereas
		// order() would still buy at that balance.
		if( ChapterDetailData.read_no.equals(mChapterDetailData.getIsRead()) && 
				CommonUtils.getReadRecord(mContext).isAutoCharge()==1 &&
				ChatReaderApplication.userInfo.fee > mChapterDetailData.getFee()){
			// 自动购买
			orderUtil.orderNextOrPre(mChapterDetailData, bid);
		}else{
		// 下载
		downloadFile(getCurrChapterFilePath(bid,
				mChapterDetailData.getChapterCode()),
				mChapterDetailData.getChapterCode(),
				mChapterDetailData.getContent());
		}
		
	}

	/**
	 * Toggles the window's fullscreen flag; showPopupWindow turns it off while the menu is open
	 * and the menu's dismiss listener turns it back on.
	 */
	private void full(boolean enable) {
		if (enable) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
					WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
		}
	}

	/**
	 * Used when no local record exists: takes the newest of up to 10 remote reading records for
	 * the start chapter and page. Failure or an empty list starts at chapter "0", page 0, and
	 * every path ends in initPageView.
	 */
	private void getBookmarkDetail() {
		RequestParams params = new RequestParams();
		params.put("novelid", bid);
		new ReadRecordListRequest().list(bid, 1, 10,
				new ReadRecordListRequest.ReadRecordListListener() {

					@Override
					public void fail(int code, String message) {
						currentChapterCode = "0";
						currentPage = 0;
						initPageView();
					}

					@Override
					public void success(int code, int page, int pageSize,
							List<BookReadRecord> list) {
						if (null != list && list.size() > 0) {
							BookReadRecord mBookReadRecord = list.get(0);
							currentChapterCode = StringUtil
									.isNotBlank(mBookReadRecord.chapter_code) ? mBookReadRecord.chapter_code : "0";
							// A non-blank position must be numeric, since Integer.parseInt throws
							// otherwise.
							currentPage = StringUtil.isNotBlank(mBookReadRecord.position) ?Integer
									.parseInt(mBookReadRecord.position):0;
							initPageView();
						} else {
							currentChapterCode = "0";
							currentPage = 0;
							initPageView();
						}
					}
				});

	}

	/**
	 * Re-fetches a chapter's details, for example after a purchase, and replaces the cached entry
	 * while copying over the next and previous codes already learned, so neighbour links survive
	 * the replacement.
	 */
	private void getChapter(String chapterCode) {
		new ChapterDetailRequest().get("download", 0, null,
				chapterCode, uinfo.username, bid,
				new ChapterDetailRequest.ChapterDetailListener() {

					@Override
					public void fail(int code, String message) {
					}

					@Override
					public void success(int code, ChapterDetailData mChapterDetailData) {
						ReadPageData oldData = readPageDatas
								.get(mChapterDetailData.getChapterCode());
						if (null == oldData) {
							oldData = new ReadPageData();
							oldData.loadMode = 0;
						}
						if (null != oldData.mChapterDetailData) {
							mChapterDetailData
									.setNextChapterCode(oldData.mChapterDetailData
											.getNextChapterCode());
							mChapterDetailData
									.setPreChapterCode(oldData.mChapterDetailData
											.getPreChapterCode());
						}
						oldData.mChapterDetailData = mChapterDetailData;
						readPageDatas.put(
								oldData.mChapterDetailData.getChapterCode(),
								oldData);
					}
				});
	}

	/**
	 * Clamps the current chapter code to the readable range, then loads the chapter if it is not
	 * cached and hands it to order(). For example, with min "1" and max "120", the fallback code
	 * "0" becomes "1", while "121" opens RecommendActivity and stops. Non-numeric codes raise
	 * NumberFormatException, which is caught, so nothing further happens.
	 */
	private void getChapterDetailData() {
		try {
			if (!StringUtil.isBlank(bid)) {
				if (Integer.parseInt(pagefactory.getmCurrentChapterCode()) < Integer
						.parseInt(min_chaptercode)) {
					pagefactory.setmCurrentChapterCode(min_chaptercode);
					lastChapter = pagefactory.getmCurrentChapterCode();
				} else if (Integer.parseInt(pagefactory
						.getmCurrentChapterCode()) > Integer
						.parseInt(max_chaptercode)) {
					 RecommendActivity.lancherActivity(mActivity, bid,
					 bInfo.authorid, bInfo.title);
					return;
				}
				if (null == getCurrReadPageData()
						|| null == getCurrReadPageData().mChapterDetailData) {
					// Fetch failure closes the reader, because there is nothing to show for the
					// requested chapter.
					new ChapterDetailRequest().get("read", 0, null, pagefactory
							.getmCurrentChapterCode(), uinfo.username, bid,
							new ChapterDetailRequest.ChapterDetailListener() {

								@Override
								public void fail(int code, String message) {
									ToolUtil.Toast(mContext, message);
									finish();
								}

								@Override
								public void success(int code, ChapterDetailData mChapterDetailData) {
									ReadPageData mReadPageData = new ReadPageData();
									mReadPageData.loadMode = 0;
									mReadPageData.mChapterDetailData = mChapterDetailData;
									readPageDatas
											.put(mChapterDetailData
													.getChapterCode(),
													mReadPageData);
									// Checks again through the factory's current code, since the
									// callback may arrive after the reader has moved to another
									// chapter.
									if(getCurrReadPageData() != null && getCurrReadPageData().mChapterDetailData != null){
										order();
									}
								}
							});
				} else {
						order();
				}
			}
		} catch (NumberFormatException e) {
		}
	}
	
	/**
	 * Decides whether the current chapter needs buying. An unread chapter with auto-charge on
	 * opens the recharge flow when the balance is below the fee and buys it directly otherwise;
	 * with auto-charge off it always shows the order panel. A read chapter hides the panel.
	 */
	private void order(){
		dismissLoading();// 手动隐藏
		isFirst++;
		ChapterDetailData mChapterDetailData = getCurrReadPageData().mChapterDetailData;
		int readerFee = ChatReaderApplication.userInfo.fee;
		if( ChapterDetailData.read_no.equals(mChapterDetailData.getIsRead()) ){
			if(CommonUtils.getReadRecord(mContext).isAutoCharge()==1){
				// 自动购买
				if(readerFee < mChapterDetailData.getFee()){
					// 充值
					orderUtil.order(bInfo.title,
							mChapterDetailData.getChapterCode(), mChapterDetailData
									.getChapterName(), bInfo.feetype, bid,
							bInfo.fee, mChapterDetailData.getFee(),
							mChapterDetailData.getWordsize(), readerFee,
							bInfo.unit);
				}else{
					// 下载
					orderUtil.orderCurr(mChapterDetailData,bid);
				}
			}else{
			// 订阅
			orderUtil.order(bInfo.title,
					mChapterDetailData.getChapterCode(),
					mChapterDetailData.getChapterName(), bInfo.feetype,
					bid, bInfo.fee, mChapterDetailData.getFee(),
					mChapterDetailData.getWordsize(), readerFee,
					bInfo.unit);
			}
			// isFirst is 1 on the first call, so the page still opens behind the order panel; on
			// later calls an unread chapter waits for orderSuccess to call initRead.
			if(isFirst>1){
				return;
			}
		}else{
			orderUtil.hideOrder();
		}
		initRead();
		
	}

	/**
	 * Rebuilds chapter details from a previously downloaded file and caches them with loadMode 2;
	 * returns null when the file is missing or empty.
	 */
	private ReadPageData getChapterInfo(String bid, String chapterCode) {
		ReadPageData mReadPageData = null;
		String filePath = getCurrChapterFilePath(bid, chapterCode);
		if (isFileExist(filePath)) {
			ChapterDetailData mChapterDetailData = new ChapterDetailRequest()
					.getChapterInfoFromFile(bid,
							chapterCode);
			if (null != mChapterDetailData) {
				mReadPageData = new ReadPageData();
				mReadPageData.mChapterDetailData = mChapterDetailData;
				mReadPageData.loadMode = 2;
				readPageDatas.put(mReadPageData.mChapterDetailData.getChapterCode(), mReadPageData);
			}
		}
		return mReadPageData;
	}
	
	/**
	 * Entry point of the load chain: params[0] is the highest readable code and params[1] the
	 * lowest, and only then does load() run.
	 */
	private void getChapterRange(){
		showLoading("正在拼命加载中。。。");
		new ChapterRangeRequest().get(bid, uinfo!=null?uinfo.username:"", new ChapterRangeRequest.ChapterRangeistener() {
			
			@Override
			public void onSuccess(String code, String message, String... params) {
				if(null!=params){
					max_chaptercode = params[0];
					min_chaptercode = params[1];
					load();
				}
			}
			
			@Override
			public void onFailure(String code, String message) {
				ToolUtil.Toast(mContext, "获取阅读章节失败");
			}
		});
	}
	
	/**
	 * Fetches 20 comments for the current page; when the response echoes the requested page, page
	 * drops to 0, so after the pool empties page++ asks for page 1 again. Rotation restarts 100 ms
	 * after the fetch.
	 */
	private void getCommentData(){
		RequestParams params = new RequestParams();
		params.put("UN", uinfo.username);
		new CommentListRequest().getCommentData(page, bid, 20, new DataLoadedListener() {
			
			@Override
			public void onSuccess(String code, String message, Object data) {
			}
			
			@Override
			public void onSuccess(String code, String message, int page, Object data) {
				if(NovelReadOnlineActivity.this.page == page){
					NovelReadOnlineActivity.this.page = 0;
				}
				cList =  (List<Comment>) data;
				handler.postDelayed(runnable, 100);
			}
			
			@Override
			public void onFailure(String code, String message) {
				
			}
		});
	}
	
	/**
	 * Parses a query-style payload into a map: "bookid=12&count=3" gives bookid 12 and count 3, a
	 * bare "name" maps to an empty string, and "k=a=b" keeps only "a". A blank input returns null.
	 */
	private Map<String, String> getDatas(String param){
		if(StringUtil.isBlank(param)){
			return null;
		}
		
		Map<String, String> map = new ArrayMap<String, String>();
		String[] params = param.split("&");
		if(params != null && params.length > 0){
			
			for(String s : params){
				if(StringUtil.isNotBlank(s)){
					String[] str = s.split("=");
					if(str == null || str.length <= 0){
						continue;
					}
					String key = str[0];
					String value = "";
					if(str.length > 1){
						value = str[1];
					}
					map.put(key, value);
				}
			}
			
		}
		return map;
	}
	
	/**
	 * Refreshes the global user info, mainly the balance, after a purchase; only response code 1
	 * replaces it, and the mine page is told to redraw.
	 */
	private void getUserInfo(){
		new GetUserInfoRequest().getUser(new GetUserInfoRequest.GetUserInfoListener() {
			
			@Override
			public void success(int code, UserInfo mUserInfo) {
				if(code == 1){
					ChatReaderApplication.userInfo = mUserInfo;
					uinfo = ChatReaderApplication.userInfo;
					MineFragment.sendMineInfoChangeReciver(NovelReadOnlineActivity.this);
				}
			}
			
			@Override
			public void fail(int code, String message) {
			}
		});
	}

	/**
	 * Picks the start position in this order: the chapter passed by a "chapter" launch at page 0,
	 * then the shelf entry, then the reading record, then the remote bookmark. The stored site
	 * must parse as an integer.
	 */
	private void init() {
		tvBookName.setText(bInfo.getTitle());
		BookInfo mBookInfo = BookShelfDao.getInstance(mActivity).getBookByBid(String.valueOf(uinfo.id),
				bid);
		// 获取跳转过来的章节码
		if (StringUtil.isNotBlank(tag) && tag.equals("chapter")) {
			currentChapterCode = getIntent().getStringExtra(
					"currentChapterCode");
			currentPage = 0;
			initPageView();
		} else {
			if (null == mBookInfo) {
				mBookInfo = BookShelfDao.getInstance(mActivity)
						.getBookRecordByBid(String.valueOf(uinfo.id), bid);
			}
			if (null != mBookInfo) {
				currentChapterCode = mBookInfo.chapterCode;
				currentPage = Integer.parseInt(mBookInfo.site);
				initPageView();
			} else {
				getBookmarkDetail();
			}
		}
	}
	
	

	/**
	 * 初始化底部数据
	 */
	private void initBottomCommentData() {
		// Shows a random comment from the pool and removes it, so none repeats until the next
		// fetch; the comment is bound to the bottom bar's click handler.
		if (null != cList && cList.size() > 0) {
			Random rand = new Random();
			int i = rand.nextInt(cList.size());
			Comment comment = cList.get(i);
			tvRreward.setText(comment.getMessage());
			ImageTools.setHeadImage(ivHead, comment.getIcon());
			llBottom.setOnClickListener(new BottomOnClick(comment));
			cList.remove(i);
		}
		// Runs on the same call that removes the last comment, so an emptied pool is refilled at
		// once and rotation is paused until the fetch returns.
		if (null == cList || cList.size() < 1) {
			page++;
			handler.removeCallbacks(runnable);
			getCommentData();
		}
	}

	/**
	 * Puts every chapter that already has a downloaded file into the cache with loadMode 2, so
	 * those chapters open without network access.
	 */
	private void initCacheChapterInfos() {
		List<String> chapters = new ChapterDetailRequest().getDownloadChapter(bid);
		if (null != chapters && chapters.size() > 0) {
			for (String s : chapters) {
				getChapterInfo(this.bid, s);
			}
		}
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	private void initChapter(ChapterDetailData mChapterDetailData) {
		tvChapterName.setText(mChapterDetailData.getChapterName());
		String str = getResources().getString(R.string.read_words);
		tvWords.setText(String.format(str, mChapterDetailData.getWordsize()));
		str = getResources().getString(R.string.read_price);
		tvPrice.setText(String.format(str, mChapterDetailData.getFee(), bInfo.unit));
		String feetype = bInfo.feetype;
		switch (feetype) {
		case "novelchapter":
			tvChapterDes
					.setText(ChapterDetailData.read_yes.equals(mChapterDetailData
							.getIsfree()) ? "免费章节" : bInfo
							.chapter_wordsize_price);
			break;
		case "novel":
			tvChapterDes.setText(new StringBuilder().append(bInfo.fee)
					.append(bInfo.unit).append("/本").toString());
			tvPrice.setVisibility(View.GONE);
			break;
		case "chapter":
			tvChapterDes.setText(ChapterDetailData.read_yes.equals(mChapterDetailData
					.getIsfree()) ? "免费章节" : bInfo.chapter_wordsize_price);
			break;
		default:
			tvChapterDes.setText("免费章节");
			tvPrice.setVisibility(View.GONE);
			break;
		}
		if( ChapterDetailData.read_yes.equals(mChapterDetailData
					.getIsfree()) ){
			// 免费
			tvPrice.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the chapter file in the factory, paginates it, positions the page, then rebuilds the
	 * pager; any exception only produces a toast, so the previous pages stay on screen.
	 */
	private void initOnlineChapterView(String path) {
		ChapterDetailData mChapterDetailData = null;
		try {
			mChapterDetailData = getCurrReadPageData().mChapterDetailData;
			pagefactory.openChapter(mChapterDetailData, path);
			pagefactory.getCurrChapterPageData();
			pagefactory.initCurrPage();
			pagefactory.makeCurrPageFit();
			updateView();
		} catch (Exception e) {
			e.printStackTrace();
			if (null != pagefactory) {
				ToolUtil.Toast(mContext, "章节加载失败");
			}
		}
	}

	/**
	 * Creates a fresh page factory from the screen size and current font settings, seeds it with
	 * position and range, and starts chapter loading. It needs min and max codes set first; the
	 * chapter count falls back to chaptertotal when chapterCount is blank.
	 */
	private void initPageView() {
		pagefactory = new BookPageOnlineFactory(this, BaseData.ScreenWidth,
				BaseData.ScreenHeight, deault_fontSize, default_vspace,
				chapetHeight);
		// 设置数据接口
		pagefactory
				.setFactoryInterface(bookPageFactoryInterface);
		pagefactory
				.setChapterTotalCount(StringUtil.isBlank(bInfo
						.getChapterCount()) ? bInfo.getChaptertotal() : bInfo
						.getChapterCount());
		pagefactory.setChaptercount(pagefactory.getChapterTotalCount());
		pagefactory.setmCurrentChapterCode(currentChapterCode);
		pagefactory.setmCurrPage(currentPage);
		pagefactory.setBookName(bInfo.title);
		pagefactory.setAid(bInfo.authorid);
		pagefactory.setBid(bInfo.id);
		pagefactory.setMinChapterCode(min_chaptercode);
		pagefactory.setMaxChapterCode(max_chaptercode);
		// Both are recorded here so orderFail can step back and onPageSelected can start comparing
		// positions.
		lastChapter = currentChapterCode;
		lastPage = currentPage;
		// 这里做初始化
		initCacheChapterInfos();
		// 根据是否存在数据判定是在线还是本地
		getChapterDetailData();
		tvProgress.setText(pagefactory.getStrPercent());
		orderUtil.setFactory(pagefactory);
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	private void initRead() {
		// Saves the position first, so every chapter shown is recorded even if the download below
		// never finishes.
		addOrUpdateBookRecord();// 加入书架或更新信息
		ChapterDetailData mChapterDetailData = getCurrReadPageData().mChapterDetailData;
		initChapter(mChapterDetailData);
		tvProgress.setText(pagefactory.getStrPercent());

		// loadMode 0 means no file yet: readMode 1 marks the chapter as waiting so a finished
		// download displays it, then the current chapter and both neighbours are fetched. Mode 1
		// means a download is running, so only the waiting mark is set. Mode 2 opens the file
		// directly.
		switch (getCurrReadPageData().loadMode) {
		case 0:
			if (getCurrReadPageData().readMode == 0) {
				getCurrReadPageData().readMode = 1;
			}
			loadCurrChapterFile(mChapterDetailData.getNovelid(),
					pagefactory.getmCurrentChapterCode());
			// 预加载上下章节
			loadPreChapterFile(mChapterDetailData.getNovelid(),
					pagefactory.getmCurrentChapterCode());
			loadNextChapterFile(mChapterDetailData.getNovelid(),
					pagefactory.getmCurrentChapterCode());
			break;
		case 1:
			if (getCurrReadPageData().readMode == 0) {
				getCurrReadPageData().readMode = 1;
			}
			break;
		case 2:
			ToolUtil.unWaitting(mActivity);
			initOnlineChapterView(getCurrChapterFilePath(
					mChapterDetailData.getNovelid(),
					pagefactory.getmCurrentChapterCode()));
			// 预加载上下章节
			loadPreChapterFile(mChapterDetailData.getNovelid(),
					pagefactory.getmCurrentChapterCode());
			loadNextChapterFile(mChapterDetailData.getNovelid(),
					pagefactory.getmCurrentChapterCode());
			break;
		}

	}

	@SuppressLint({ "NewApi", "InflateParams" })
	private void initReadView() {
		ToolUtil.setBg(mActivity, mLinear,
				getResources().getDrawable(currBackgroundColor));
		try {
			List<Vector<String>> mCurrChapterPageDatas = pagefactory
					.getmCurrChapterPageDatas();
			if (null != mPages) {
				mPages.clear();
			} else {
				mPages = new ArrayList<View>();
			}
			for (int i = 0; i < mCurrChapterPageDatas.size(); i++) {
				final ReadTextView tv = new ReadTextView(mContext, mActivity,
						mCurrChapterPageDatas.get(i), currTextColor,
						deault_fontSize, default_vspace, chapetHeight,
						mpadding, i);
				tv.postInvalidate();
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.e("DAI", "mX:" + mX + ";BaseData.ScreenWidth:"
								+ BaseData.ScreenWidth);
						if (mX < BaseData.ScreenWidth / 3) {
							previousPage();
						} else if (mX >= BaseData.ScreenWidth / 3 && mX <= 2 * BaseData.ScreenWidth / 3) {
							showPopupWindow();
						} else if (mX > 2 * BaseData.ScreenWidth / 3) {
							nextPage();
						}
					}
				});

				// Returns false so the event still reaches onClick, which reads the stored x.
				tv.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						mX = (int) event.getX();
						return false;
					}
				});
				mPages.add(tv);
			}
			mPagerAdapter = new ViewPagerAdapter();
			mPagerAdapter.setmPages(mPages);
			mViewPager.setAdapter(mPagerAdapter);
			// A chapter with no pages leaves the pager disabled, so it cannot be swiped.
			if (null == mPages || mPages.size() <= 0) {
				mViewPager.setEnabled(false);
			} else {
				mViewPager.setEnabled(true);
			}
			mViewPager
					.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
						float oldPositionOffset = 0;
						float offsetSpace;
						boolean isScrolled = false;

						@Override
						public void onPageScrollStateChanged(int arg0) {
							// isScrolled is false while dragging and true once the pager settles;
							// reaching IDLE without settling on the last or first page means the
							// user dragged past the edge, which asks the factory for the next or
							// previous chapter unless the order panel blocks paging.
							switch (arg0) {

							case ViewPager.SCROLL_STATE_DRAGGING:
								isScrolled = false;
								break;
							case ViewPager.SCROLL_STATE_SETTLING:
								isScrolled = true;
								break;
							case ViewPager.SCROLL_STATE_IDLE:
								if (mViewPager.getCurrentItem() == mViewPager
										.getAdapter().getCount() - 1
										&& !isScrolled) {
									if(orderUtil.nextPage()){
										return;
									}
									pagefactory
											.setToDirector(1);
									// 再次滑动 会跳到下一章
									pagefactory.CanDragOver();
								} else if (mViewPager.getCurrentItem() == 0
										&& !isScrolled) {
									if(orderUtil.prePage()){
										return;
									}
									pagefactory
											.setToDirector(-1);
									pagefactory.CanDragOver();
								}
								// Reflection swaps the pager's private scroller for a
								// FixedSpeedScroller with a 200 ms duration; if the field cannot
								// be found, only a log line is written and the default scroller
								// stays.
								try {
									Field mScroller;
									mScroller = ViewPager.class
											.getDeclaredField("mScroller");
									mScroller.setAccessible(true);
									FixedSpeedScroller scroller = new FixedSpeedScroller(
											mViewPager.getContext(),
											new AccelerateInterpolator());
									mScroller.set(mViewPager, scroller);
									scroller.setmDuration(200);
								} catch (Exception e) {
									Log.e("DAI", "FixedSpeedScroller -worng");
								}
								break;
							}
						}

						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {
							if (isScrolled) {
								offsetSpace = oldPositionOffset - positionOffset;
								if (positionOffset == 0
										&& positionOffsetPixels == 0) {
									return;
								}
							}
							oldPositionOffset = positionOffset;

						}

						@Override
						public void onPageSelected(int arg0) {
							// The chapter title band is shown only on the first page of a chapter.
							if (arg0 == 0) {
								llChapter.setVisibility(View.VISIBLE);
							} else {
								llChapter.setVisibility(View.GONE);
							}
							pagefactory.setmCurrPage(arg0);
							if(lastPage == -1){
								return;
							}
							// Comparing with the previous position gives the swipe direction,
							// which decides whether the order panel is checked for backward or
							// forward paging.
							if(lastPage > arg0){
								lastPage = arg0;
								if(orderUtil.prePage()){
									return;
								}
							}else{
								lastPage = arg0;
								if(orderUtil.nextPage()){
									return;
								}
							}
						}
					});
			// Restores the saved page, for example the bookmark position on first open.
			mViewPager.setCurrentItem(pagefactory.getmCurrPage());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the red-envelope views to the shared helper and starts the polling service that
	 * onDestroy stops.
	 */
	private void initRedpacketView() {
		rlRoot = (RelativeLayout) findViewById(R.id.redPacket);
		rlCover = (RelativeLayout) findViewById(R.id.rlCover);
		llRedPackets = (LinearLayout) findViewById(R.id.llRedPacket);
		tvRestTime = (TextView) findViewById(R.id.tvRestTime);
		ivGrabRight = (ImageView) findViewById(R.id.ivGrab);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		llGrabed = (LinearLayout) findViewById(R.id.llGrabed);
		tvName = (TextView) findViewById(R.id.tvName);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		llNoGrabed = (LinearLayout) findViewById(R.id.llNoGrabed);
		tvName1 = (TextView) findViewById(R.id.tvName1);
		tvDesc1 = (TextView) findViewById(R.id.tvDesc1);
		ivAuthorHead = (ImageView) findViewById(R.id.ivAuthorHead);

		util.initCxt(mContext);
		util.setView(rlRoot, rlCover, llRedPackets, ivGrabRight, llGrabed,
				tvName, tvDesc, llNoGrabed, tvName1, tvDesc1, ivAuthorHead);

		setGrabRedEnvelopeListener(new MGrabRedEnvelopeListener());

		startService(new Intent(this, TimedPollingSerice.class));
	}

	/**
	 * Binds the views and computes text metrics; this must run after orderUtil exists because it
	 * calls orderUtil.initView.
	 */
	private void initView() {
		mLinear = (LinearLayout) findViewById(R.id.novelread_linear);
		mViewPager = (ViewPager) findViewById(R.id.vp);
		llChapter = (LinearLayout) findViewById(R.id.llChapter);
		tvChapter = (TextView) findViewById(R.id.tvChapter);
		tvBookName = (TextView) findViewById(R.id.tvBookName);
		llTop = (LinearLayout) findViewById(R.id.llTop);
		tvChapterDes = (TextView) findViewById(R.id.tvChapterDes);
		tvWords = (TextView) findViewById(R.id.tvWords);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvChapterName = (TextView) findViewById(R.id.tvChapterName);
		tvRreward = (TextView) findViewById(R.id.tvRreward);
		ivHead = (ImageView) findViewById(R.id.ivHead);
		llBottom = (LinearLayout) findViewById(R.id.llBottom);
		vBattery = findViewById(R.id.viewBattery);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvProgress = (TextView) findViewById(R.id.tvProgress);
		llCover = (LinearLayout) findViewById(R.id.llCover);

		tvTime.setText(ToolUtil.getCurrentTimeTransToHM());
		orderUtil.initView(rootView, mViewPager, llTop,
				this);

		// 初始化字体、行间距、字体、背景图片
		TNovelFontData readRecord = CommonUtils.getReadRecord(mActivity);
		default_vspace = ToolUtil.pxTOdp(mActivity, readRecord.getvSpace());
		if (readRecord.isFontDefault()) {
			// The default size is 18 sp; with a scaled density of 3.0 that gives 54 pixels.
			deault_fontSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 18, mActivity.getResources()
							.getDisplayMetrics());
		} else {
			deault_fontSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, readRecord.getFontSize(),
					mActivity.getResources().getDisplayMetrics());
		}
		if (isShowChapter) {
			// Two lines of text plus spacing: font 54 and spacing 10 give a band 128 pixels high.
			chapetHeight = (deault_fontSize + default_vspace) * 2;
		}
		RelativeLayout.LayoutParams llLayoutParams = (RelativeLayout.LayoutParams) llChapter
				.getLayoutParams();
		llLayoutParams.height = chapetHeight;
		llChapter.setLayoutParams(llLayoutParams);

		updateShowType(readRecord.getNovelReadBgType());
	}

	/**
	 * Uses bInfo when it is already set and otherwise fetches the book details; without details
	 * the reader closes, since later steps read the title, fee type and author from bInfo.
	 */
	private void load() {
		if (null == bInfo) {
			RequestParams params = new RequestParams();
			params.put("UN", null != uinfo ? uinfo.username : "");
			params.put("novelid", bid);
			new ProductDetailRequest().get(
					"http://api.readerhost.example/Product/Detail.aspx", params,
					new ProductDetailRequest.ProductDetailListener() {

						@Override
						public void fail(int code, String message) {
							ToolUtil.Toast(mContext, "书籍详情为空！");
							finish();
						}

						@Override
						public void success(int code, BookInfo mBookInfo) {
							bInfo = mBookInfo;
							onInit();
						}
					});
		} else {
			onInit();
		}
	}

	private void loadFile(String chapterURL, String filePath,
			DownloadUtil.DownloadCallBack mDownloadCallBack) {
		new DownloadUtil().download(chapterURL, filePath, mDownloadCallBack);
	}

	/**
	 * Wires the error view; both callbacks restart getChapterRange, and with it the whole load
	 * chain.
	 */
	private void loadingError() {
		new LoadingErrorUtils().loadingError(mContext, (LinearLayout) findViewById(R.id.loadingError), (Button) findViewById(R.id.btnLoading), new LoadingErrorUtils.LoadingErrorListener(){

			@Override
			public void loading() {
				getChapterRange();
			}

			@Override
			public void loadingSuccess() {
				getChapterRange();
			}
		});
	}

	/**
	 * Does nothing while the order panel claims the page turn. On the last page it asks the
	 * factory for the next chapter; otherwise it installs a 5 ms scroller so a tap turns the page
	 * almost at once.
	 */
	private void nextPage() {
		if(orderUtil.nextPage()){
			return;
		}
		
		if (mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1) {
			pagefactory
					.setToDirector(1);
			pagefactory.CanDragOver();
		} else {
			// 通过反射替换滚动器，加快翻页速度
			try {
				Field mScroller = ViewPager.class.getDeclaredField("mScroller");
				mScroller.setAccessible(true);
				FixedSpeedScroller scroller = new FixedSpeedScroller(
						mViewPager.getContext(), new AccelerateInterpolator());
				mScroller.set(mViewPager, scroller);
				scroller.setmDuration(5);
			} catch (Exception e) {
				Log.e("DAI", "FixedSpeedScroller -worng");
			}
			if (pagefactory.getmCurrPage() + 1 > 0) {
				llChapter.setVisibility(View.GONE);
			}
			mViewPager.setCurrentItem(pagefactory.getmCurrPage() + 1);
		}
	}

	/**
	 * Tells the server the user has left the reader; the result is ignored.
	 */
	private void offline() {
		RequestParams params = new RequestParams();
		params.put("UN", uinfo.username);
		new OfflineRequest().post(
				"http://api.readerhost.example/User/Push/Present/Offline.aspx",
				params, new OfflineRequest.OfflineListener() {

					@Override
					public void fail(int code, String message) {

					}

					@Override
					public void success(int code, String message) {

					}
				});
	}

	/**
	 * Runs once book details are known: picks the start position, loads comments, starts the clock
	 * and shows the reward panel.
	 */
	private void onInit() {
		init();
		getCommentData();
		startUpdateStatusBar();
		rewardTools.show();
	}

	/**
	 * Reports the current position at most once every 10 minutes; oldTime starts at 0, so the
	 * first chapter change always reports, and a change 5 minutes later is skipped.
	 */
	private void online() {
		if ((System.currentTimeMillis() - oldTime) >= time) {
			oldTime = System.currentTimeMillis();
			RequestParams params = new RequestParams();
			params.put("Position", pagefactory.getmCurrPage());
			params.put("ChapterCode", pagefactory.getmCurrentChapterCode());
			params.put("PushId", CommonUtils.CLIENTID);
			params.put("NovelId", String.valueOf(bid));
			params.put("UN", uinfo.username);
			new OnlineRequest().post(
					"http://api.readerhost.example/User/Push/Present/Online.aspx",
					params, new OnlineRequest.OnlineListener() {

						@Override
						public void fail(int code, String message) {
						}

						@Override
						public void success(int code, String message) {
						}
					});
		}
	}

	/**
	 * Mirror of nextPage: on the first page it asks the factory for the previous chapter,
	 * otherwise it pages back quickly and shows the title band when landing on page 0.
	 */
	private void previousPage() {
		if(orderUtil.prePage()){
			return;
		}
		if (mViewPager.getCurrentItem() == 0) {
			pagefactory
					.setToDirector(-1);
			pagefactory.CanDragOver();
		} else {
			try {
				Field mScroller = ViewPager.class.getDeclaredField("mScroller");
				mScroller.setAccessible(true);
				FixedSpeedScroller scroller = new FixedSpeedScroller(
						mViewPager.getContext(), new AccelerateInterpolator());
				mScroller.set(mViewPager, scroller);
				scroller.setmDuration(5);
			} catch (Exception e) {
				Log.e("DAI", "FixedSpeedScroller -worng");
			}
			if (pagefactory.getmCurrPage() - 1 == 0) {
				llChapter.setVisibility(View.VISIBLE);
			}
			mViewPager.setCurrentItem(pagefactory.getmCurrPage() - 1);
		}
	}

	/**
	 * Registers once; the battery bar width is ToolUtil.pxTOdp(17) scaled by the reported level
	 * kg, so kg 0.5 gives half the full width.
	 */
	private void registerBatteryReceiver() {
		if (null == batteryReceiver) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			batteryReceiver = new BatteryReceiver(new BatteryReceiverBack() {

				@Override
				public void upDateBatteryPower(final double kg) {
					vBattery.getLayoutParams().width = (int) (ToolUtil.pxTOdp(
							mActivity, 17) * kg);
				}
			});
			registerReceiver(batteryReceiver, filter);
		}
	}

	/**
	 * Reuses an open share sheet; the dismiss listener drops it, so the next call builds a new
	 * one.
	 */
	private void showSharePopup() {
		try {
			if (null == sharePopup) {
				sharePopup = new ReadSharePopup(mActivity, mContext, bInfo);
				sharePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				sharePopup
						.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				sharePopup.setBackgroundDrawable(new BitmapDrawable(
						getResources()));
				sharePopup.setOutsideTouchable(true);
				sharePopup.showAtLocation(mLinear, Gravity.BOTTOM, 0, 0);
				sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						sharePopup = null;
					}
				});
			} else {
				sharePopup.showAtLocation(mLinear, Gravity.BOTTOM, 0, 0);
			}
		} catch (NumberFormatException e) {
		}
	}

	private void unRegisterBatteryReceiver() {
		unregisterReceiver(batteryReceiver);
		batteryReceiver = null;
	}

	/**
	 * Order matters here: receivers are registered before any request starts, and orderUtil and
	 * util must exist before initView and initRedpacketView use them. loadingError starts the load
	 * chain.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = NovelReadOnlineActivity.this;
		mContext = NovelReadOnlineActivity.this;
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_novelread, null);
		setContentView(rootView);
		ToolUtil.initDisplayMetrics(this);
		uinfo = ChatReaderApplication.userInfo;
		tag = getIntent().getStringExtra("tag");
		bid = getIntent().getStringExtra("Novelid");
		full(true);
		ShareSDK.initSDK(this);
		rewardTools = new RewardTools();
		rewardTools.initView(mActivity, bid, null, rootView);
		readRewardReceiver = new ReadRewardReceiver();
		BroadcastComm.rigisterReceiver(mContext, READ_REWARD_ACTION, readRewardReceiver);
		rewardReceiver = new RewardReceier();
		BroadcastComm.rigisterReceiver(mContext, REWARD_ACTION, rewardReceiver);
		payResultReceiver = new PayResultReceiver();
		BroadcastComm.rigisterPayResultReceiver(mContext, payResultReceiver);
		userInfoChangedBroad = new UserInfoChangedBroad();
		BroadcastComm.rigisterReceiver(this, PersonalActivity.PERSONAL_INFO_CHANGE, userInfoChangedBroad);
		// 监听电量变化
		registerBatteryReceiver();
		
		util = GrabRedEnvelopeUtil.getInstance();
		orderUtil = new OrderBookUtil();
		orderUtil.initCxt(this);
		initView();

		TNovelFontData readRecord = CommonUtils.getReadRecord(mActivity);
		// Global record of the open book, for code elsewhere that reads it.
		ChatReaderApplication.current_novelid = bid;
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                AudioManager.ADJUST_SAME,
                0);
		
		setmListener(new MNetworkChangeListener());
		
		loadingError();
		
		initRedpacketView();
		
		// In system mode the window follows automatic brightness and the current level is stored;
		// otherwise the saved level is applied, or the current screen level is applied and saved
		// when none was stored.
		if (readRecord.isSystem()) {
	            // 开启自动背光调节
	            BrightnessUtil.startAutoBrightness(mActivity);
	            Log.e("DAI","亮度："+ToolUtil.getScreenBrightness(this));
	            readRecord.setBrightness(ToolUtil.getScreenBrightness(this));
	        } else {
	            if (readRecord.getBrightness() > 0) {
	                // 根据之前保存的亮度进行设置
	                setBrightness(readRecord.getBrightness());
	            } else {
	                // 如果之前没有设置亮度 则获取当前的默认亮度 并进行设置
	                setBrightness(ToolUtil.getScreenBrightness(this));
	                readRecord.setBrightness(ToolUtil.getScreenBrightness(this));
	            }
	        }
	}

	/**
	 * Unregisters every receiver registered in onCreate, stops the polling service and clears both
	 * Handlers, so the comment and clock runnables stop touching views after destruction.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		rewardTools.destory();
		unregisterReceiver(readRewardReceiver);
		unRegisterBatteryReceiver();
		unregisterReceiver(rewardReceiver);
		unregisterReceiver(payResultReceiver);
		unregisterReceiver(userInfoChangedBroad);
		if (null != pagefactory) {
			pagefactory.resetData();
			pagefactory = null;
		}
		chapterPopup = null;
		readPopup = null;
		morePopop = null;
		sharePopup = null;
		oldTime = 0l;
		
		stopService(new Intent(mContext, TimedPollingSerice.class));
		
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
		if(timeHandler != null){
			timeHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Volume keys turn pages and are consumed; back saves the position, reports offline and
	 * notifies the bookshelf, then falls through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			previousPage();
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			nextPage();
			return true;
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			return true;
		case KeyEvent.KEYCODE_BACK:
			addOrUpdateBookRecord();
			offline();
			mContext.sendBroadcast(new Intent(MineFragment.BOOKSHELF_CHANGE));
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * A failed purchase returns to the previous chapter at the last page of the chapter already
	 * paginated.
	 */
	@Override
	public void orderFail() {
		pagefactory.setmCurrentChapterCode(lastChapter);
		pagefactory.setmCurrPage(pagefactory.getmCurrChapterPageDatas().size()-1);
	}

	/**
	 * After a purchase the chapter opens at page 0, its cache entry is refreshed and the balance
	 * is reloaded.
	 */
	@Override
	public void orderSuccess() {
		pagefactory.setToDirector(0);
		pagefactory.setmCurrPage(0);
		initRead();
		getChapter(getCurrReadPageData().mChapterDetailData.getChapterCode());
		getUserInfo();
	}

	/**
	 * Callbacks from the page factory; getPreOrNextPageData is the route by which dragging past a
	 * chapter edge becomes a chapter change.
	 */
	BookPageOnlineFactory.BookPageFactoryInterface bookPageFactoryInterface = new BookPageOnlineFactory.BookPageFactoryInterface() {

		@Override
		public void upDatePercent(String percent) {
		}

		@Override
		public void getPreOrNextPageData(String curChapCode) {

			if (pagefactory.getToDirector() == -1) {
				String preChapterCode = getCurrReadPageData().mChapterDetailData
						.getPreChapterCode();
				if (StringUtil.isBlank(preChapterCode)) {
					getChapterDetail("pre", curChapCode);
					return;
				} else {
					lastChapter = pagefactory.getmCurrentChapterCode();
					pagefactory.setmCurrentChapterCode(preChapterCode);
				}
			} else if (pagefactory.getToDirector() == 1) {
				String nextChapterCode = getCurrReadPageData().mChapterDetailData
						.getNextChapterCode();
				if (StringUtil.isBlank(nextChapterCode)) {
					getChapterDetail("next", curChapCode);
					return;
				} else {
					lastChapter = pagefactory.getmCurrentChapterCode();
					pagefactory.setmCurrentChapterCode(nextChapterCode);
				}
			}
			if (StringUtil.isBlank(pagefactory.getmCurrentChapterCode())
					&& pagefactory.getToDirector() == -1) {
				ToolUtil.Toast(mContext, "已经是第一章了");
			} else {
				online();
				getChapterDetailData();
			}
		}

		// Links the fetched neighbour to the current chapter, caches it if new, then moves to it
		// and loads it; a result equal to the current chapter is ignored.
		private void getChapterDetail(final String direct, String curChapCode) {
			new ChapterDetailRequest().get("read", 0, direct, curChapCode,
					uinfo.username, bid, new ChapterDetailRequest.ChapterDetailListener() {

						@Override
						public void fail(int code, String message) {
							if (pagefactory.getToDirector() == -1) {
								ToolUtil.Toast(mContext, "已经是第一章了");
							}
						}

						@Override
						public void success(int code, ChapterDetailData mChapterDetailData) {
							ChapterDetailData mChapterDetailData_curr = getCurrReadPageData().mChapterDetailData;
							if (mChapterDetailData_curr
									.getChapterCode()
									.equals(mChapterDetailData
											.getChapterCode())) {
								return;
							}
							if (direct.equals("next")) {
								mChapterDetailData_curr
										.setNextChapterCode(mChapterDetailData
												.getChapterCode());
							} else {
								mChapterDetailData_curr
										.setPreChapterCode(mChapterDetailData
												.getChapterCode());
							}
							ReadPageData oldReadPageData = readPageDatas
									.get(mChapterDetailData.getChapterCode());
							if (null == oldReadPageData) {
								oldReadPageData = new ReadPageData();
								oldReadPageData.loadMode = 0;
								oldReadPageData.mChapterDetailData = mChapterDetailData;
								readPageDatas.put(
										oldReadPageData.mChapterDetailData
												.getChapterCode(),
										oldReadPageData);
							}
							lastChapter = pagefactory.getmCurrentChapterCode();
							pagefactory.setmCurrentChapterCode(mChapterDetailData.getChapterCode());
							getChapterDetailData();
						}
					});
		}

		@Override
		public void setOldReadPageData() {
		}

		// True only when the neighbour in the given direction already has its file on disk, so the
		// factory can page into it without waiting.
		@Override
		public boolean isExistChapterInfo(String chapterCode, String diretor) {
			ReadPageData data = "next".equals(diretor) ? getNextReadPageData() : getPreReadPageData();
			return null != data && data.loadMode == 2;
		}

		@Override
		public void setPadding(int padding) {
			NovelReadOnlineActivity.this.mpadding = padding;
		}

		@Override
		public void updateview() {
			NovelReadOnlineActivity.this.updateView();
		}

		@Override
		public void showTitlePage() {
		}
	};

	@Override
	public void autoOrderFail() {
		
	}

	/**
	 * After an automatic purchase of a neighbour, downloads its file, refreshes its cache entry
	 * and reloads the balance.
	 */
	@Override
	public void autoOrderNextOrPre(ChapterDetailData mChapterDetailData) {
				downloadFile(getCurrChapterFilePath(bid,
						mChapterDetailData.getChapterCode()),
						mChapterDetailData.getChapterCode(),
						mChapterDetailData.getContent());
				getChapter(mChapterDetailData.getChapterCode());
				getUserInfo();
	}

	/**
	 * Drives the red-envelope overlay: start shows the countdown, with the large panel or the
	 * small icon chosen by a saved preference, and grab shows the panel with the countdown hidden.
	 */
	public class MGrabRedEnvelopeListener implements GrabRedEnvelopeListener {

		@Override
		public void start(String restTime) {
			util.isGrab = false;
			rlRoot.setVisibility(View.VISIBLE);
			tvRestTime.setVisibility(View.VISIBLE);

			if (!PreferenceUtil.getBoolean(mContext,
					"grab_red_packet_hidden", false)) {
				llRedPackets.setVisibility(View.VISIBLE);
				ivGrabRight.setVisibility(View.GONE);
			} else {
				llRedPackets.setVisibility(View.GONE);
				ivGrabRight.setVisibility(View.VISIBLE);
			}

			tvStatus.setText("距离下一个红包还有");
			tvRestTime.setText(restTime);
		}

		@Override
		public void grab() {
			util.isGrab = true;
			rlRoot.setVisibility(View.VISIBLE);

			llRedPackets.setVisibility(View.VISIBLE);
			ivGrabRight.setVisibility(View.GONE);
			tvRestTime.setVisibility(View.GONE);
			tvStatus.setText("您有可以抢的红包   ");
		}

	}

	/**
	 * Hides the error view when the network returns and shows it again, with a reload button, when
	 * it drops.
	 */
	public class MNetworkChangeListener implements NetworkChangeListener {

		@Override
		public void open() {
			findViewById(R.id.loadingError).setVisibility(View.GONE);
		}

		@Override
		public void close() {
			loadingError();
		}

	}

	/**
	 * A pay result equal to "9000" refreshes the local user and lets OrderBookUtil continue the
	 * pending purchase; any other value only shows a failure toast.
	 */
	public class PayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String resultStatus = intent.getStringExtra("pay_result");
			if (resultStatus.equals("9000")) {
				uinfo = ChatReaderApplication.userInfo;
				orderUtil.chargeSuccess();
			} else { // 判断resultStatus 为非"9000"则代表可能支付失败
				ToolUtil.Toast(mContext, "充值失败！");
			}
		}
	}

	/**
	 * Handles reward push messages only for the open book, building the display line from the
	 * nickname, count and name fields of the payload.
	 */
	public class ReadRewardReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String payloadData = intent.getStringExtra("payloadData");
			System.out.println("返回推送:" + payloadData);
			Map<String, String> map = getDatas(payloadData);
			if(map!= null && bid.equals(map.get("bookid"))){
				String str = "“" + map.get("nickname") + "”赏了《" + bInfo.title + "》" + map.get("count") + "个" + "  “" + map.get("name") + "”";
				rewardTools.showRewardFinishAnim(map.get("name"), str);
			}
		}
	}

	/**
	 * Picks up the changed global user info and lets the order panel redraw.
	 */
	public class UserInfoChangedBroad extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			uinfo = ChatReaderApplication.userInfo;
			orderUtil.refreshView();
		}
	}

	private class RewardReceier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			rewardTools.show1();
		}

	}

	/**
	 * 下载文件
	 */
	public void downloadFile(final String filePath, final String chapterCode,
			String fileURL) {
		if (isFileExist(filePath)) {
			getReadPageData(chapterCode).loadMode = 2;
			if (getReadPageData(chapterCode).readMode == 1) {
				getReadPageData(chapterCode).readMode = 2;
			}
		} else {
			getReadPageData(chapterCode).loadMode = 1;
			loadFile(fileURL, filePath, new DownloadUtil.DownloadCallBack() {

				@Override
				public void onSuccess(File currFile) {
					getReadPageData(chapterCode).loadMode = 2;
					if (getReadPageData(chapterCode).readMode == 1) {
						getReadPageData(chapterCode).readMode = 2;
						if (getReadPageData(chapterCode) == getCurrReadPageData()) {
							initOnlineChapterView(filePath);
							ToolUtil.unWaitting(mActivity);
						}
					}
				}
			});
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param filePath
	 *            文件路径
	 */
	@Override
	public boolean deleteFile(String filePath) {
		String dir = filePath.substring(0, filePath.lastIndexOf("/") + 1);
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		} else {
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}
		return true;
	}

	/**
	 * Cache path per user, book and chapter: user 7, book 12, chapter 3 gives NOVEL_CACHEPATH +
	 * "7/12/3.dat".
	 */
	public String getCurrChapterFilePath(String bid, String chapterCode) {
		return new StringBuilder().append(CommonUtils.NOVEL_CACHEPATH)
				.append(ChatReaderApplication.userInfo.id).append("/").append(bid)
				.append("/").append(chapterCode).append(".dat").toString();
	}

	/**
	 * Returns null until the page factory exists, so callers during startup must check.
	 */
	public ReadPageData getCurrReadPageData() {
		if (null == readPageDatas || null == pagefactory) {
			return null;
		}
		return getReadPageData(pagefactory.getmCurrentChapterCode());
	}

	/**
	 * Follows the current chapter's next-chapter link; an unknown link falls through to the disk
	 * lookup in getReadPageData.
	 */
	public ReadPageData getNextReadPageData() {
		if (null == readPageDatas || null == pagefactory) {
			return null;
		}
		ReadPageData mCurrReadPageData = getCurrReadPageData();
		if (null == mCurrReadPageData) {
			return null;
		}
		ChapterDetailData mChapterDetailData = mCurrReadPageData.mChapterDetailData;
		if (null == mChapterDetailData) {
			return null;
		}
		return getReadPageData(mChapterDetailData.getNextChapterCode());
	}

	public ReadPageData getPreReadPageData() {
		if (null == readPageDatas || null == pagefactory) {
			return null;
		}
		ReadPageData mCurrReadPageData = getCurrReadPageData();
		if (null == mCurrReadPageData) {
			return null;
		}
		ChapterDetailData mChapterDetailData = mCurrReadPageData.mChapterDetailData;
		if (null == mChapterDetailData) {
			return null;
		}
		return getReadPageData(mChapterDetailData.getPreChapterCode());
	}

	/**
	 * Checks memory first, then a downloaded file, caching what the file yields.
	 */
	public ReadPageData getReadPageData(String chapterCode) {
		ReadPageData mReadPageData = readPageDatas.get(chapterCode);
		if (null == mReadPageData) {
			mReadPageData = getChapterInfo(bid, chapterCode);
		}
		return mReadPageData;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param filePath
	 *            文件路径
	 * @return
	 */
	public boolean isFileExist(String filePath) {
		// A file counts only if it exists and is not empty, so the empty file deleteFile creates
		// is treated as missing.
		boolean flag = false;
		if (StringUtil.isBlank(filePath)) {
			Log.e(Tag, "isFileExist : path = null");
			return flag;
		} else {
			// 检查文件是否存在
			File file = new File(filePath);
			if (file.exists() && file.length() > 0) {
				return true;
			}
		}
		return flag;
	}

	/**
	 * Prefetches the next chapter: an unknown neighbour is fetched and downloaded, a known but
	 * unloaded one is downloaded only on Wi-Fi, and a running download is left alone because the
	 * isWifi result there is not used.
	 */
	public void loadChapterFile(String bid, String chapterCode) {
		if (null == getNextReadPageData()
				|| null == getNextReadPageData().mChapterDetailData) {
			payChapterAndDownLoad(null, chapterCode);
		} else {
			switch (getNextReadPageData().loadMode) {
			case 0:
				boolean isWifi = ToolUtil.isWifi(mActivity, false);
				if (isWifi) {
					payChapterAndDownLoad(
							getNextReadPageData().mChapterDetailData,
							chapterCode);
				}
				break;
			case 1:
				ToolUtil.isWifi(mActivity, false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The chapter's content field is used as the download URL; if the file is still missing after
	 * the download, the reader shows an error and closes.
	 */
	public void loadCurrChapterFile(String bid, String chapterCode) {
		final String filePath = getCurrChapterFilePath(bid, chapterCode);
		if (isFileExist(filePath)) {
			getCurrReadPageData().loadMode = 2;
			getCurrReadPageData().readMode = 2;
			initOnlineChapterView(filePath);
			ToolUtil.unWaitting(mActivity);
		} else {
			loadFile(getCurrReadPageData().mChapterDetailData.getContent(),
					filePath, new DownloadUtil.DownloadCallBack() {

						@Override
						public void onSuccess(File currFile) {
							if (isFileExist(filePath)) {
								if (null != getCurrReadPageData()) {
									getCurrReadPageData().loadMode = 2;
									getCurrReadPageData().readMode = 2;
								}
								initOnlineChapterView(filePath);
								ToolUtil.unWaitting(mActivity);
							} else {
								ToolUtil.Toast(mActivity, "文件下载出错，请检查手机内存和网络连接");
								finish();
							}
						}
					});
		}
	}

	public void loadNextChapterFile(String bid, String chapterCode) {
		loadChapterFile(bid, chapterCode);
	}

	/**
	 * Previous-chapter counterpart of loadChapterFile, with the same Wi-Fi rule.
	 */
	public void loadPreChapterFile(String bid, String chapterCode) {
		if (null == getPreReadPageData()
				|| null == getPreReadPageData().mChapterDetailData) {
			payPreChapterAndDownLoad(null, chapterCode);
		} else {
			switch (getPreReadPageData().loadMode) {
			case 0:
				boolean isWifi = ToolUtil.isWifi(mActivity, false);
				if (isWifi) {
					payPreChapterAndDownLoad(
							getPreReadPageData().mChapterDetailData,
							chapterCode);
				}
				break;
			case 1:
				ToolUtil.isWifi(mActivity, false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 购买负一章，下载，更新界面
	 */
	public void payPreChapterAndDownLoad(ChapterDetailData mChapterDetailData,
			final String chapterCode) {
		if (mChapterDetailData == null) {
			new ChapterDetailRequest().get("download", 0, "pre", chapterCode,
					uinfo.username, bid, new ChapterDetailRequest.ChapterDetailListener() {

						@Override
						public void fail(int code, String message) {
						}

						@Override
						public void success(int code, final ChapterDetailData mChapterDetailData) {
							download(mChapterDetailData, "pre", true);
						}
					});
		} else {
			download(mChapterDetailData, "next", false);
		}
	}

	/**
	 * 购买下一章，下载，更新界面
	 */
	public void payChapterAndDownLoad(ChapterDetailData mChapterDetailData,
			final String chapterCode) {
		if (mChapterDetailData == null) {
			new ChapterDetailRequest().get("download", 0, "next", chapterCode,
					uinfo.username, bid, new ChapterDetailRequest.ChapterDetailListener() {

						@Override
						public void fail(int code, String message) {
						}

						@Override
						public void success(int code, ChapterDetailData mChapterDetailData) {
							download(mChapterDetailData,
									"next", true);
						}
					});
		} else {
			download(mChapterDetailData, "next", false);
		}
	}

	/**
	 * Changes brightness for this window only; WindowManager treats values from 0 to 1 as a level
	 * and negative values as the system default.
	 */
	public void setBrightness(float brightness) {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.screenBrightness = brightness;
		mActivity.getWindow().setAttributes(lp);
	}

	@SuppressWarnings("deprecation")
	public void showPopupChapterWindow() {
		try {
			if (null == chapterPopup) {
				chapterPopup = new ReadChapterPopup(
						mActivity,
						mContext,
						bInfo.title,
						bid,
						pagefactory.getmCurrentChapterCode(), bInfo.feetype);
				chapterPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				chapterPopup
						.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				chapterPopup.setChapterPopupInterface(chapterPopupInterface);
				chapterPopup.setBackgroundDrawable(new BitmapDrawable(
						getResources()));
				chapterPopup.setOutsideTouchable(true);
				chapterPopup.setAnimationStyle(R.style.read_chapter_list);
				chapterPopup.showAtLocation(mLinear, Gravity.RIGHT, 0, 0);
				chapterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						chapterPopup.dismiss();
					}
				});
			} else {
				chapterPopup.showAtLocation(mLinear, Gravity.RIGHT, 0, 0);
			}

			chapterPopup.getmAdapter().checkCurrentChapter(
					pagefactory.getmCurrentChapterCode());
			chapterPopup.getmAdapter().notifyDataSetChanged();
			List<TChapterListData> list = chapterPopup.getmAdapter().getList();
			for ( int i=0; i<list.size();i++ ) {
				if(list.get(i).chapter_code.equals(pagefactory.getmCurrentChapterCode())){
					chapterPopup.getxList().setSelection(i);
					break;
				}
			}
		} catch (NumberFormatException e) {
		}
	}

	@SuppressLint("InlinedApi")
	public void showPopupWindow() {
		try {
			if (null == readPopup) {
				readPopup = new ReadPopup(mActivity, mContext, bid);
				readPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				readPopup
						.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				readPopup.setChapterPopupInterface(popupInterface);
				readPopup.setBackgroundDrawable(new BitmapDrawable(
						getResources()));
				readPopup.setOutsideTouchable(true);
				readPopup.showAtLocation(mLinear, Gravity.BOTTOM, 0, 0);
				readPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						full(true);
						readPopup = null;
					}
				});
			} else {
				readPopup.showAtLocation(mLinear, Gravity.BOTTOM, 0, 0);
			}
			readPopup.setNovelReadBgType(CommonUtils.getReadRecord(mActivity)
					.getNovelReadBgType());
			readPopup.showTool();
			readPopup.setBrightnessBar();
			readPopup.setFontSize();
			full(false);
		} catch (NumberFormatException e) {
		}
	}

	private ReadPopup.ReadPopupInterface popupInterface = new ReadPopup.ReadPopupInterface() {

		@Override
		public void updateVSpace(int prog) {
			TNovelFontData readRecord = CommonUtils.getReadRecord(mActivity);
			readRecord.setvSpace(prog);
			CommonUtils.saveReadRecord(mActivity, readRecord);
			default_vspace = ToolUtil.pxTOdp(mActivity, prog);
			pagefactory.setVSpaceChangeView(default_vspace);
		}

		@Override
		public void updateFontSize(int prog) {
			deault_fontSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, prog, mActivity.getResources()
							.getDisplayMetrics());
			pagefactory.setFontSizeChangeView(deault_fontSize);
		}

		@Override
		public void more(RelativeLayout layout) {
			// 更多
			if (null == morePopop) {
				morePopop = new ReadMoreSettingPopup(mActivity, mContext);
				morePopop.setSettingInterface(readMore);
				morePopop.setBackgroundDrawable(new ColorDrawable(
						Color.TRANSPARENT));
			}
			morePopop.showAtLocation(mLinear, Gravity.TOP | Gravity.RIGHT,
					ToolUtil.pxTOdp(mActivity, 20), ToolUtil.pxTOdp(mActivity, 80));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void gotoCommentList() {
			CommunityCenterActivity.luanchActivity( mContext, bInfo.authorid, bInfo.id );
		}

		@Override
		public void exit() {
			// 退出时记录章节、页号到数据库
			addOrUpdateBookRecord();
			offline();
			mContext.sendBroadcast(new Intent(MineFragment.BOOKSHELF_CHANGE));
			finish();
		}

		@Override
		public void chapterList() {
			showPopupChapterWindow();
		}

		// Applies the chosen background and text colour, then rebuilds the pages with them.
		@Override
		public void changeNightOrDay(int bgId) {
			updateShowType(bgId);
			updateView();
		}

		@Override
		public void buy() {
			ToolUtil.Toast(mContext, "进入购买页面");
		}

		@Override
		public void add(Boolean bool) {
			if (bool) {
				deleteBook();
			} else {
				addBooksshelf();
			}
		}

		@Override
		public void reward() {
			rewardTools.show1();
		}
	};

	private ReadChapterPopup.ReadChapterInterface chapterPopupInterface = new ReadChapterPopup.ReadChapterInterface() {

		@Override
		public void onItemClick(TChapterListData data) {
			pagefactory.updateNovelReadView(data.chapter_code, 0);
			readPopup.dismiss();
			chapterPopup.dismiss();
		}
	};

	/**
	 * Opens the community page for this book when the bottom comment bar is tapped.
	 */
	private class BottomOnClick implements View.OnClickListener {
		private Comment mdata;

		public BottomOnClick( Comment mdata ) {
			this.mdata = mdata;
		}

		@Override
		public void onClick(View v) {
			CommunityCenterActivity.luanchActivity( mActivity, bInfo.authorid, bInfo.id,true);
		}

	}
	
	/**
	 * Starts a clock that rewrites the status time every second until onDestroy clears
	 * timeHandler.
	 */
	public void startUpdateStatusBar() {
		timeHandler.post(timeRunnable);
	}
	
	Handler timeHandler = new Handler();
	
	Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			tvTime.setText(ToolUtil.getCurrentTimeTransToHM());
			timeHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Type 0 means reuse the last remembered theme; types 2 to 5 also become the remembered theme,
	 * while other types are applied without changing it. For example, with 3 remembered, choosing
	 * 1 saves type 1 and later choosing 0 returns to 3.
	 */
	public void updateShowType(int nBgType) {
		TNovelFontData readRecord = CommonUtils.getReadRecord(mActivity);
		int oldType = readRecord.getOldNovelReadBgType();
		currBackgroundColor = ReadPopup.READ_BG.get(nBgType);
		currTextColor = ReadPopup.READ_FONT_COLOR.get(nBgType);
		switch (nBgType) {
		case 0:
			// 跟随亮度-刷新
			nBgType = oldType;
			currBackgroundColor = ReadPopup.READ_BG
					.get(readRecord.getOldNovelReadBgType());
			currTextColor = ReadPopup.READ_FONT_COLOR.get(readRecord
					.getOldNovelReadBgType());
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			oldType = nBgType;
			break;
		default:
			break;
		}
		readRecord.setNovelReadBgType(nBgType);
		readRecord.setOldNovelReadBgType(oldType);
		CommonUtils.saveReadRecord(mActivity, readRecord);
		orderUtil.setBG(currBackgroundColor);
	}

	/**
	 * Rebuilds the pages from the factory's current data and redraws the window.
	 */
	public void updateView() {
		initReadView();
		mLinear.postInvalidate();
		mActivity.getWindow().getDecorView().postInvalidate();
	}

}
