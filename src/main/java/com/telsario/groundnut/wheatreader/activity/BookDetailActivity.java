/*
 * Shows one book's detail screen. It loads the book's metadata, its two newest chapters, the
 * reader's last-read chapter, the top five reward givers and the first five comments, and fills
 * the views from these. onCreate finds the views, registers the pay-result receiver and passes
 * loading to the error/loading helper, whose callbacks call load(). load() starts the requests
 * side by side. Only the detail request's success runs initData, which turns the controls on and
 * starts the chapter, read-record, tag and share setup. One onClick dispatches by view id to
 * reading, adding to or removing from the bookshelf, ordering the whole book, commenting,
 * rewarding and sharing. Those handlers share bInfo, isAdd, the favourite count kept in tvFav's
 * tag and sparam.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.CommentListAdapter;
import com.telsario.groundnut.wheatreader.adapter.RewardAdapter;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.bean.BookReadRecord;
import com.telsario.groundnut.wheatreader.bean.Comment;
import com.telsario.groundnut.wheatreader.bean.RewardData;
import com.telsario.groundnut.wheatreader.bean.RewardPropsData;
import com.telsario.groundnut.wheatreader.bean.TChapterListData;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.dao.BookShelfDao;
import com.telsario.groundnut.wheatreader.dialog.OrderNovelDialog;
import com.telsario.groundnut.wheatreader.dialog.RechargeDialog;
import com.telsario.groundnut.wheatreader.dialog.RewardDialog;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;
import com.telsario.groundnut.wheatreader.http.request.BookmarkAddRequest;
import com.telsario.groundnut.wheatreader.http.request.BookmarkDeleteRequest;
import com.telsario.groundnut.wheatreader.http.request.ChapterListRequest;
import com.telsario.groundnut.wheatreader.http.request.CommentListRequest;
import com.telsario.groundnut.wheatreader.http.request.CommentRequest;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.GetUserInfoRequest;
import com.telsario.groundnut.wheatreader.http.request.OrderNovelRequest;
import com.telsario.groundnut.wheatreader.http.request.ProductDetailRequest;
import com.telsario.groundnut.wheatreader.http.request.ReadRecordListRequest;
import com.telsario.groundnut.wheatreader.http.request.RewardListRequest;
import com.telsario.groundnut.wheatreader.third.ThirdShare;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;
import com.telsario.groundnut.wheatreader.utils.ImageTools;
import com.telsario.groundnut.wheatreader.utils.LoadingErrorUtils;
import com.telsario.groundnut.wheatreader.utils.RewardTools;
import com.telsario.pzlibrary.data.BaseData;
import com.telsario.pzlibrary.utils.BitmapUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.ComposerLayout;
import com.telsario.pzlibrary.widget.MyListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图书详情页/包含了分享功能。
 */
@SuppressLint("NewApi")
public class BookDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * tvE shows the total reward earnings once a fee is known. tvMoreBook only shows a toast when
	 * tapped.
	 */
	private TextView tvE, tvMoreBook;
	/**
	 * Passed as the source label in the bookshelf-change broadcast sent after a successful add.
	 */
	private static String Tag = BookDetailActivity.class.getSimpleName();
	private int[] imgresList;
	/**
	 * Book metadata from the detail request, and null until that request succeeds. Most click
	 * handlers read it, which is why setEnable(false) keeps them off until initData runs.
	 */
	private BookInfo bInfo;
	/**
	 * mContext and mActivity both refer to this activity and are set at the start of onCreate.
	 */
	private Context mContext;
	private Activity mActivity;

	/** 底部按钮：开始阅读、目录、加入书架 */
	private Button btnRead, btnChapter, btnAddBook;
	private ImageView ivBack, ivCover, ivShare;
	private TextView tvSaw, tvTime, tvFav, tvBookName, tvAuthor, len,
			tvFeetype, tvFee, tvDiscount, tvOrderAll, tvCopyright, tvDesc;
	private LinearLayout llCategory;
	/** 详情和评论 */
	private RadioButton rbDetail, rbComment;
	/** 移动标识 */
	private ImageView ivMoving;
	/** 移动标识宽度 */
	private int ivMovingW;
	/** 移动x标识 */
	private int lastX = 0;
	/** 分享图片，分享QQ，分享微博，更多 */
	private TextView tvShareImg, tvShareQQ, tvShareWebo, tvShareMore;
	/** 评论区 */
	private RelativeLayout llComment;
	/** 分享的图层 */
	private LinearLayout llShare, llCoverView;
	/** 书籍类型标签 */
	private List<String> tags = new ArrayList<String>();

	private ComposerLayout clayout;
	/** 评论输入框 */
	private EditText editComment;
	/**
	 * isShow tracks whether the description is expanded, and isShare whether the share panel is
	 * open. onClick flips each of them.
	 */
	private boolean isShow = false, isShare = false;
	/**
	 * Joined to the SD card root to give the screenshot location, e.g. root + "/chatreader/share/"
	 * + "share.png".
	 */
	private String fileName = "share.png", path = "/chatreader/share/";
	/**
	 * Share helper that sends sparam to the chosen platform and reports back through
	 * MThirdShareListener.
	 */
	private ThirdShare thirdThire;
	/**
	 * Built by initShare after the detail loads. The image-share and Weibo handlers change it in
	 * place, so those changes carry over to later shares.
	 */
	private Platform.ShareParams sparam;
	private ImageView ivTopBg;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private PayResultReceiver payResultReceiver;
	private RadioGroup rgTab;
	private LinearLayout llDetail;
	private RelativeLayout rlComment, rlCopyright, rlE;
	private TextView tvShowDesc, tvSendComment, tvReward;
	private View viewE;
	private UserInfo userInfo;
	/**
	 * Left icons for tvFav: addLeft when the book is on the shelf, unAddLeft when it is not.
	 */
	private Drawable addLeft, unAddLeft;
	private List<RewardPropsData> prosList;
	/**
	 * Created on the first tap and reused, so it keeps the title, fee and unit that bInfo held at
	 * that moment.
	 */
	private OrderNovelDialog orderNovelDialog;
	private MyListView lvComment, lvNos;
	private LinearLayout llMore;
	private CommentListAdapter commentListAdapter;
	/**
	 * Book id read from the "bid" extra. It is sent with every request and parsed to an int for
	 * bookmark requests.
	 */
	private String bid;
	private List<Comment> commentList = new ArrayList<Comment>();
	private RechargeDialog dialog;
	/** 是否已加入书架 */
	private Boolean isAdd = false;

	/** 打赏控件 */
	private RewardTools rewardTools;
	private Long rewardTime = 40000l, rewardTime1 = 0l;
	/**
	 * Line count of the full description, taken when it is first set. The expand toggle restores
	 * this many lines.
	 */
	private int decLine = 0;
	private RewardAdapter mRewardAdapter;

	/**
	 * Opens the detail screen for one book. The id goes in the "bid" extra, which onCreate reads.
	 */
	public static void LauncherActivity(Context context, String bid) {
		Intent in = new Intent(context, BookDetailActivity.class);
		in.putExtra("bid", bid);
		context.startActivity(in);
	}

	/** 发起评论请求 */
	private void comment(String comment) {
		// Posts a comment. On success it hides the keyboard, clears the input, adds one to the
		// local count and reloads the first page. Each of the three callbacks makes the send
		// button clickable again, since onClick turned that off to stop a second submit.
		new CommentRequest(new DataLoadedListener() {

			@Override
			public void onSuccess(String code, String info, Object data) {
				ToolUtil.hideInput(mActivity, mActivity.getCurrentFocus());
				editComment.setText("");
				String msg = getResources().getString(R.string.comment_total);
				// A blank count is treated as 0, so the first comment shows 1. A count of "12"
				// becomes 13.
				int i = StringUtil.isNotBlank(bInfo.getCommentCount()) ? Integer
						.parseInt(bInfo.getCommentCount()) : 0;
				i += 1;
				bInfo.setCommentCount(String.valueOf(i));
				msg = String.format(msg, i);
				rbComment.setText(msg);
				initCommendData();
				tvSendComment.setClickable(true);
			}

			// This success variant only restores the send button and leaves the count and list as
			// they were.
			@Override
			public void onSuccess(String code, String info, int errorCode,
					Object data) {
				tvSendComment.setClickable(true);
			}

			@Override
			public void onFailure(String code, String info) {
				// Failure shows the server's message as a toast.
				ToolUtil.Toast(getApplicationContext(), info);
				tvSendComment.setClickable(true);
			}
		}).comments(bid, comment);
	}

	/**
	 * 获取图书详情
	 */
	private void getBookDetail() {
		// Sends the user name, or an empty string with no user, plus the novel id. Both outcomes
		// dismiss the loading shown by load(). Only success stores the book and runs initData.
		RequestParams params = new RequestParams();
		params.put("UN", userInfo != null ? userInfo.username : "");
		params.put("novelid", bid);
		new ProductDetailRequest().get("http://api.bookapp.example/Product/Detail.aspx",
				params, new ProductDetailRequest.ProductDetailListener() {

					@Override
					public void success(int errorCode, BookInfo bInfo) {
						// Qualified with the class name because the callback parameter has the
						// same name as the field.
						BookDetailActivity.this.bInfo = bInfo;
						initData();
						dismissLoading();
					}

					@Override
					public void fail(int errorCode, String errorMsg) {
						dismissLoading();
					}
				});
	}

	/**
	 * 获取章节rul
	 */
	private void getChaterInfo() {
		// Sorting descending with page size 2 on page 1 returns the two newest chapters, so index
		// 0 is the latest.
		RequestParams params = new RequestParams();
		params.put("NovelId", bid);
		params.put("Sort", "desc");
		params.put("PageSize", 2);
		params.put("PageIndex", 1);
		new ChapterListRequest().get("http://api.bookapp.example/Product/Chapter/List.aspx",
				params, new ChapterListRequest.ChapterListListener() {

					@Override
					public void success(int errorCode,
							List<TChapterListData> list,
							int pageTotal) {
						// Each row is filled only when its entry exists. A book with one chapter
						// leaves the second row as laid out.
						if(list!=null && list.size()>0){
							if(list.get(0)!=null){
								// The name and the time view both open the same chapter through
								// ChapterOnClick.
								findViewById(R.id.tvChapterName1).setOnClickListener(
										new ChapterOnClick(list.get(0).chapter_code));
								findViewById(R.id.tvUpdateTime1).setOnClickListener(
										new ChapterOnClick(list.get(0).chapter_code));
								((TextView) findViewById(R.id.tvChapterName1)).setText(list
										.get(0).chapter_name + "");
								((TextView) findViewById(R.id.tvUpdateTime1)).setText(list
										.get(0).addtime);
							}
							if(list.size()>1 && list.get(1)!=null){
								findViewById(R.id.tvChapterName2).setOnClickListener(
										new ChapterOnClick(list.get(1).chapter_code));
								findViewById(R.id.tvUpdateTime2).setOnClickListener(
										new ChapterOnClick(list.get(1).chapter_code));
								((TextView) findViewById(R.id.tvChapterName2)).setText(list
										.get(1).chapter_name + "");
								((TextView) findViewById(R.id.tvUpdateTime2)).setText(list
										.get(1).addtime);
							}
						}
					}

					// On failure both chapter rows stay as they were.
					@Override
					public void fail(int errorCode, String errorMsg) {
					}
				});
	}

	/**
	 * 获取阅读记录；
	 */
	private void getReadRecord() {
		// Checks the local shelf database first, keyed by user id and book id. It asks the server
		// for page 1 with size 1 only when there is no local record or that record has no chapter
		// title.
		BookInfo info = BookShelfDao.getInstance(mContext).getBookRecordByBid(
				ChatReaderApplication.userInfo.id + "", bid);
		if (info != null && StringUtil.isNotBlank(info.chapterTitle)) {
			((TextView) findViewById(R.id.tvReadedBook))
					.setText(info.chapterTitle);
			((TextView) findViewById(R.id.tvReadedBook))
					.setOnClickListener(new BookItemOnClick());
		} else {
			final ReadRecordListRequest readRecordListRequest = new ReadRecordListRequest();
			readRecordListRequest.list(bid, 1, 1,
					new ReadRecordListRequest.ReadRecordListListener() {
						@Override
						public void success(int errorCode, int pageIndex,
								int pageSize, List<BookReadRecord> list) {
							// An empty list, like a failure, shows "暂无" and removes the click
							// listener, so tapping the row does nothing.
							if (list != null && list.size() > 0) {
								BookReadRecord record = list.get(0);
								((TextView) findViewById(R.id.tvReadedBook))
										.setText(record.chapter_name);
								((TextView) findViewById(R.id.tvReadedBook))
										.setOnClickListener(new BookItemOnClick());
							} else {
								((TextView) findViewById(R.id.tvReadedBook))
										.setText("暂无");
								((TextView) findViewById(R.id.tvReadedBook))
										.setOnClickListener(null);
							}
						}

						@Override
						public void fail(int errorCode, String errorMsg) {
							((TextView) findViewById(R.id.tvReadedBook))
									.setText("暂无");
							((TextView) findViewById(R.id.tvReadedBook))
									.setOnClickListener(null);
						}

					});
		}
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// Replaces the global user, copies it to the field and notifies the mine screen, but only
		// when errorCode is 1. A failure changes nothing.
		new GetUserInfoRequest().getUser(new GetUserInfoRequest.GetUserInfoListener() {
			@Override
			public void success(int errorCode, UserInfo info) {
				if (errorCode == 1) {
					ChatReaderApplication.userInfo = info;
					userInfo = ChatReaderApplication.userInfo;
					MineFragment.sendMineInfoChangeReciver(BookDetailActivity.this);
				}
			}
			@Override
			public void fail(int errorCode, String errorMsg) {
			}
		});
	}

	/**
	 * 初始化评论数据
	 */
	private void initCommendData() {
		// Loads page 1 with five comments and replaces both the list and the adapter's data. It
		// runs from load(), after a posted comment and after a reward succeeds.
		new CommentListRequest().getCommentData(1, bid, 5,
				new DataLoadedListener() {

					@Override
					public void onSuccess(String code, String info, int errorCode, Object data) {
						// Unchecked cast: the listener hands back the comment list as Object.
						commentList = (List<Comment>) data;
						commentListAdapter.update(commentList);
						// The "more comments" row shows only when at least one comment came back.
						if (commentList == null || commentList.size() == 0) {
							llMore.setVisibility(View.GONE);
						} else {
							llMore.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(String code, String info,
							Object data) {

					}

					@Override
					public void onFailure(String code, String info) {
					}
				});
	}

	/**
	 * llMore starts hidden and stays that way until initCommendData finds comments.
	 */
	private void initComment() {
		llComment = (RelativeLayout) findViewById(R.id.llComment);
		lvComment = (MyListView) findViewById(R.id.lvComment);
		llMore = (LinearLayout) findViewById(R.id.llMore);
		llMore.setVisibility(View.GONE);
	}

	/**
	 * Runs after the detail request succeeds. It turns the controls on, fills every book field and
	 * then starts the setup that needs bInfo. Nothing happens when bInfo is null.
	 */
	private void initData() {
		if (null != bInfo) {
			// The comment adapter gets the author id so it can treat the author's comments
			// separately.
			commentListAdapter.setAuthorId(bInfo.authorid);
			setEnable(true);
			// 总收益
			String msg = getResources().getString(R.string.earn_msg);
			// The earnings row becomes visible only when the reward fee is neither blank nor "0".
			// Otherwise it keeps its layout visibility.
			if (StringUtil.isNotBlank(bInfo.getRewardfee())
					&& !"0".equals(bInfo.getRewardfee())) {
				rlE.setVisibility(View.VISIBLE);
				viewE.setVisibility(View.VISIBLE);
				String msg1 = String.format(msg, bInfo.getRewardfee());
				tvE.setText(Html.fromHtml(msg1));
			}
			String msg1 = String.format(getResources()
					.getString(R.string.see_total), bInfo.getHits());
			tvSaw.setText(msg1);
			msg1 = String.format(
					getResources().getString(R.string.update_time),
					bInfo.getLastUpdateTime());
			tvTime.setText(msg1);
			msg1 = String.format(getResources().getString(R.string.fav),
					bInfo.getFavCount());
			tvFav.setText(msg1);
			// The tag keeps the favourite count so the add and remove handlers can change it by
			// one without fetching it again. They read it back with Integer.parseInt.
			tvFav.setTag(bInfo.getFavCount());
			msg1 = String.format(
					getResources().getString(R.string.comment_total),
					bInfo.getCommentCount());
			rbComment.setText(msg1);

			ImageTools.setImageBg(mContext, ivTopBg, bInfo.getLargeCover(),
					BaseData.ScreenWidth, ToolUtil.pxTOdp(mActivity, 160), 0);
			ImageLoader.getInstance().displayImage(
					bInfo.getLargeCover(),
					ivCover,
					ImageTools.getFadeOptions(R.drawable.book_default,
							R.drawable.book_default, R.drawable.book_default));

			tvBookName.setText(bInfo.getTitle());
			// A blank word size shows as "0字". The result is joined with the author and update
			// status, separated by slashes.
			msg1 = StringUtil.isNotBlank(bInfo.getShortWordSize()) ? (bInfo
					.getShortWordSize() + "字") : 0 + "字";
			tvAuthor.setText(bInfo.getAuthor() + "/" + msg1 + "/"
					+ bInfo.updatestatus);

			// Removes "<br/>" markers before the text goes into a plain TextView.
			msg1 = bInfo.getLongdesc().replace("<br/>", "");
			// The description is set only while the view is empty, so a second initData keeps the
			// current collapsed or expanded state and decLine.
			if (StringUtil.isBlank(tvDesc.getText().toString())) {
				tvDesc.setText(msg1);
				decLine = tvDesc.getLineCount();
				// Four or more lines are cut to three, and the expand toggle appears. For example,
				// six lines show three, and the toggle brings back all six.
				if (decLine >= 4) {
					tvShowDesc.setVisibility(View.VISIBLE);
					tvDesc.setLines(3);
				}
			}
			msg1 = String.format(
					getResources().getString(R.string.copyright),
					bInfo.cp_name);
			tvCopyright.setText(msg1);
			// "novelchapter" shows the per-chapter price and the whole-book price and offers
			// ordering. "novel" shows the price per book and offers ordering. "chapter" shows only
			// the per-chapter price. Any other value counts as free: the chapter price is struck
			// through and the fee reads "免费".
			String temp = bInfo.feetype;
			switch (temp) {
			case "novelchapter":
				tvFeetype.setText(bInfo.chapter_wordsize_price);
				tvFee.setText("全本价：" + bInfo.fee + bInfo.unit);
				tvOrderAll.setVisibility(View.VISIBLE);
				break;
			case "novel":
				tvFeetype.setText(bInfo.fee + bInfo.unit + "/本");
				tvOrderAll.setVisibility(View.VISIBLE);
				break;
			case "chapter":
				tvFeetype.setText(bInfo.chapter_wordsize_price);
				break;
			default:
				tvFeetype.setText(bInfo.chapter_wordsize_price);
				tvFee.setText("免费");
				tvFeetype.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				break;
			}
			// Only a bookmark_status of "yes" marks the book as already on the shelf and sets the
			// matching icon and button label.
			if (StringUtil.isNotBlank(bInfo.bookmark_status)
						&& "yes".equals(bInfo.bookmark_status)) {
						isAdd = true;
						tvFav.setCompoundDrawablesWithIntrinsicBounds(
								addLeft, null, null, null);
						btnAddBook.setText("已加入书架");
			} else {
				isAdd = false;
				tvFav.setCompoundDrawablesWithIntrinsicBounds(
						unAddLeft, null, null, null);
				btnAddBook.setText("加入书架");
			}

			// These four steps all read bInfo or the book's id, so they run only after the detail
			// has loaded.
			initTagData();
			initShare();
			getChaterInfo();
			getReadRecord();
		}
	}

	// 详情页面
	private void initDetail() {
		// 详情控件
		llDetail = (LinearLayout) findViewById(R.id.llDetail);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		tvShowDesc = (TextView) findViewById(R.id.tvShowDesc);
		viewE = (View) findViewById(R.id.viewE);
		tvE = (TextView) findViewById(R.id.tvE);
		btnRead = (Button) findViewById(R.id.btnRead);
		btnChapter = (Button) findViewById(R.id.btnChapter);
		btnAddBook = (Button) findViewById(R.id.btnAddBook);
		rlE = (RelativeLayout) findViewById(R.id.rlE);
		lvNos = (MyListView) findViewById(R.id.lvNos);
	}

	/**
	 * Sends every clickable view to this activity's onClick, then turns them off until initData
	 * turns them back on.
	 */
	private void initOnClick() {
		ivBack.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		// 更多评论
		llMore.setOnClickListener(this);
		tvShowDesc.setOnClickListener(this);
		tvFav.setOnClickListener(this);
		// 分享控件
		tvShareImg.setOnClickListener(this);
		tvShareMore.setOnClickListener(this);
		tvShareQQ.setOnClickListener(this);
		tvShareWebo.setOnClickListener(this);
		llCoverView.setOnClickListener(this);

		rlE.setOnClickListener(this);
		ivCover.setOnClickListener(this);
		tvDesc.setOnClickListener(this);

		rbDetail.setOnClickListener(this);
		rbComment.setOnClickListener(this);

		btnChapter.setOnClickListener(this);
		btnRead.setOnClickListener(this);
		btnAddBook.setOnClickListener(this);
		tvMoreBook.setOnClickListener(this);
		tvDiscount.setOnClickListener(this);
		tvOrderAll.setOnClickListener(this);
		tvSendComment.setOnClickListener(this);
		tvReward.setOnClickListener(this);
		// 等待数据加载完毕后再设置可用
		setEnable(false);
	}

	/**
	 * Loads the top five reward givers for this book, using the global user's name. An empty
	 * result or a failure adds a 70-pixel bottom margin to the list and keeps its other margins.
	 */
	private void initRewardData() {
		RequestParams params = new RequestParams();
		params.put("UN", ChatReaderApplication.userInfo.username);
		params.put("NovelId", bid);
		params.put("PageSize", 5);
		params.put("PageIndex", 1);
		new RewardListRequest().get("http://api.bookapp.example/Rank/Novel/List.aspx", params, new RewardListRequest.RewardListListener() {
			@Override
			public void success(int errorCode, List<RewardData> list,
					int pageTotal) {
				if(list!=null && list.size()>0){
					mRewardAdapter.setData(list);
				}else{
					// This local params is the list's layout parameters and hides the outer
					// request params.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lvNos
							.getLayoutParams();
					params.setMargins(params.leftMargin, params.topMargin,
							params.rightMargin, 70);
					lvNos.setLayoutParams(params);
				}
			}

			@Override
			public void fail(int errorCode, String errorMsg) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lvNos
						.getLayoutParams();
				params.setMargins(params.leftMargin, params.topMargin,
						params.rightMargin, 70);
				lvNos.setLayoutParams(params);
			}
		});
	}

	/**
	 * 初始化分享参数
	 */
	private void initShare() {
		// Fills the share parameters from bInfo: title, short description, cover image, app name
		// as the site and webpage type, plus fixed link fields.
		sparam = new Platform.ShareParams();
		sparam.setTitle(bInfo.getTitle());
		sparam.setTitleUrl("http://promo.bookapp.example/download");// 标题的超链接
		String s = bInfo.getShortdesc();
		// A description of 140 characters or more is cut to its first 139. A 200-character
		// description becomes 139; a 100-character one stays as it is.
		if (StringUtil.isNotBlank(s) && s.length() >= 140)
			s = s.substring(0, 139);
		sparam.setText(s);
		sparam.setImageUrl(bInfo.getLargeCover());
		sparam.setSite(mActivity.getString(R.string.app_name));// 分享此内容的网站名称
		sparam.setSiteUrl("http://promo.bookapp.example/download");// 分享此内容的网站地址
		sparam.setShareType(Platform.SHARE_WEBPAGE);
	}

	/**
	 * 填充分类Tag标签，最多三个，每个最多三个字
	 */
	private void initTagData() {
		// Clearing both the list and the container first means a repeated call does not add the
		// tags twice.
		tags.clear();
		llCategory.removeAllViews();
		String temp = bInfo.getTags();
		if (StringUtil.isNotBlank(temp)) {
			// Splits on ";" and keeps the first three entries, each cut to three characters.
			// "ab;cdefg;h;ij" gives "ab", "cde", "h".
			String tag[] = temp.split(";");
			int i = 0;
			for (String ss : tag) {
				String sss = ss;
				if (sss.length() > 3) {
					sss = sss.substring(0, 3);
				}
				tags.add(sss);
				i++;
				if (i == 3) {
					break;
				}
			}
			for (String category : tags) {
				View view = mActivity.getLayoutInflater().inflate(
						R.layout.layout_book_tag_item, null);
				((TextView) view.findViewById(R.id.tvTag)).setText(category);
				llCategory.addView(view);
			}
		}
	}

	private void initView() {
		// 评论
		rlComment = (RelativeLayout) findViewById(R.id.rlcomment);
		rlCopyright = (RelativeLayout) findViewById(R.id.rlCopyright);
		editComment = (EditText) findViewById(R.id.editComment);
		tvSendComment = (TextView) findViewById(R.id.tvSendComment);
		tvReward = (TextView) findViewById(R.id.tvReward);

		// 书籍控件
		tvSaw = (TextView) findViewById(R.id.tvSaw);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvFav = (TextView) findViewById(R.id.tvFav);

		tvBookName = (TextView) findViewById(R.id.tvBookName);
		tvAuthor = (TextView) findViewById(R.id.tvAuthor);
		len = (TextView) findViewById(R.id.len);
		tvFeetype = (TextView) findViewById(R.id.tvFeetype);
		tvFee = (TextView) findViewById(R.id.tvFee);
		// 分享
		tvShareImg = (TextView) findViewById(R.id.tvShareImg);
		tvShareQQ = (TextView) findViewById(R.id.tvShareQQ);
		tvShareWebo = (TextView) findViewById(R.id.tvShareWeibo);
		tvShareMore = (TextView) findViewById(R.id.tvShareMore);
		// 优惠
		tvDiscount = (TextView) findViewById(R.id.tvDiscount);
		tvOrderAll = (TextView) findViewById(R.id.tvOrderAll);
		// 移动指针
		rbDetail = (RadioButton) findViewById(R.id.rbDetail);
		rbComment = (RadioButton) findViewById(R.id.rbComment);
		ivMoving = (ImageView) findViewById(R.id.iv_moving);
		// The indicator is half the screen wide, so it covers exactly one of the two tabs.
		ivMoving.getLayoutParams().width = ivMovingW;

		tvCopyright = (TextView) findViewById(R.id.tvCopyright);
		tvMoreBook = (TextView) findViewById(R.id.tvMoreBook);

		ivTopBg = (ImageView) findViewById(R.id.ivTopBg);
		ivBack = (ImageView) findViewById(R.id.ivFinish);
		ivShare = (ImageView) findViewById(R.id.ivShare);
		ivCover = (ImageView) findViewById(R.id.ivCover);
		llCategory = (LinearLayout) findViewById(R.id.llCategory);
		llShare = (LinearLayout) findViewById(R.id.llShare);
		llCoverView = (LinearLayout) findViewById(R.id.llCoverView);
		clayout = (ComposerLayout) findViewById(R.id.clRewaed);
		rgTab = (RadioGroup) findViewById(R.id.rgTab);
		// Switches which panel is visible and slides the indicator from lastX to the tab's offset.
		// There is no animation when the indicator is already there.
		rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbDetail:
					llDetail.setVisibility(View.VISIBLE);
					rlComment.setVisibility(View.GONE);
					llComment.setVisibility(View.GONE);
					// Animating from 0 to 0 would only restart the indicator in place, so the
					// slide is skipped when it is already on the detail tab.
					if (lastX != 0) {
						itemMovingTo(lastX, 0);
					}
					lastX = 0;
					break;
				case R.id.rbComment:
					rlComment.setVisibility(View.VISIBLE);
					llComment.setVisibility(View.VISIBLE);
					llDetail.setVisibility(View.GONE);
					if (lastX != ivMovingW) {
						itemMovingTo(lastX, ivMovingW);
					}
					lastX = ivMovingW;
					break;
				}
			}
		});
		rgTab.check(R.id.rbDetail);
	}

	/**
	 * 移动滑块
	 * 
	 * @param fromX 起始x坐标
	 * @param toX 目标x坐标
	 */
	private void itemMovingTo(float fromX, float toX) {
		// Slides the indicator over 200 ms. Fill-after keeps it at the end point, because a
		// TranslateAnimation does not move the view's layout position.
		TranslateAnimation animation_one = new TranslateAnimation(fromX, toX,
				0, 0);
		animation_one.setDuration(200);
		animation_one.setFillEnabled(true);
		animation_one.setFillAfter(true);
		ivMoving.startAnimation(animation_one);
	}

	/**
	 * Starts the detail, reward and comment requests without waiting on each other. Only the
	 * detail request's callbacks close the loading dialog shown here.
	 */
	private void load() {
		showLoading("花生正在奋力的加载");
		getBookDetail();
		initRewardData();
		initCommendData();
		rewardTools.show();
	}

	/**
	 * Both helper callbacks lead to load(), so a retry reloads every section. The network-closed
	 * listener calls this as well.
	 */
	private void loadingError() {
		LoadingErrorUtils loadingErrorUtils = new LoadingErrorUtils();
		loadingErrorUtils.loadingError(mContext,
				(LinearLayout) findViewById(R.id.loadingError),
				(Button) findViewById(R.id.btnLoading),
				new LoadingErrorUtils.LoadingErrorListener() {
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
	 * When nobody is logged in, this shows a toast, opens the login screen and returns false, so
	 * the calling handler returns at once.
	 */
	private boolean login() {
		if (!ChatReaderApplication.isLogin) {
			ToolUtil.Toast(mActivity, "请先登录");
			LoginActivity.LauncherActivity(mActivity, 1);
			return false;
		}
		return true;
	}

	/**
	 * 全本订阅
	 */
	private void orderNovel() {
		// Orders the whole book. Both success callbacks refresh the user so the balance stays
		// current, but only the variant without errorCode shows "订阅成功". Failure is silent.
		new OrderNovelRequest().post(bid,
				ChatReaderApplication.userInfo.username,
				new DataLoadedListener() {
					@Override
					public void onSuccess(String code, String info,
							int errorCode, Object data) {
						getUserInfo();
					}
					@Override
					public void onSuccess(String code, String info,
							Object data) {
						ToolUtil.Toast(mContext, "订阅成功", 1);
						getUserInfo();
					}
					@Override
					public void onFailure(String code, String info) {
					}
				});
	}

	/**
	 * Turns on or off every control whose handler needs bInfo. initOnClick passes false and
	 * initData passes true.
	 */
	private void setEnable(boolean b) {
		ivShare.setEnabled(b);
		llMore.setEnabled(b);
		tvShowDesc.setEnabled(b);
		tvShareImg.setEnabled(b);
		tvShareMore.setEnabled(b);
		tvShareWebo.setEnabled(b);
		tvShareQQ.setEnabled(b);

		ivCover.setEnabled(b);
		tvDesc.setEnabled(b);

		rbDetail.setEnabled(b);
		rbComment.setEnabled(b);

		btnRead.setEnabled(b);
		btnChapter.setEnabled(b);
		btnAddBook.setEnabled(b);
		tvFav.setEnabled(b);

		tvSendComment.setEnabled(b);
		tvReward.setEnabled(b);

		tvDiscount.setEnabled(b);
		tvOrderAll.setEnabled(b);
		tvMoreBook.setEnabled(b);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. ivMovingW must be set before initView sizes the indicator. All views
		// must be found before initOnClick and the adapters. bid must be read before
		// rewardTools.initView and before loadingError starts loading.
		super.onCreate(savedInstanceState);
		View root = LayoutInflater.from(this).inflate(
				R.layout.activity_book_detail, null);
		// The content view comes from an inflated root, because that same root is later passed to
		// rewardTools.initView.
		setContentView(root, false);

		mActivity = this;
		mContext = this;
		ToolUtil.initDisplayMetrics(mActivity);
		ShareSDK.initSDK(this);
		thirdThire = new ThirdShare();
		userInfo = ChatReaderApplication.userInfo;
		ivMovingW = BaseData.ScreenWidth / 2;
		addLeft = getResources().getDrawable(R.drawable.icon_collected);
		unAddLeft = getResources().getDrawable(R.drawable.icon_collect);
		payResultReceiver = new PayResultReceiver();
		// Pairs with the unregister call in onDestroy.
		BroadcastComm.rigisterPayResultReceiver(mContext, payResultReceiver);
		
		initView();
		initDetail();
		initComment();
		initOnClick();
		rewardTools = new RewardTools();
		commentListAdapter = new CommentListAdapter(mContext);
		lvComment.setAdapter(commentListAdapter);
		// Starts the comment list empty until initCommendData fills it.
		commentListAdapter.update(commentList);
		lvComment.setOnItemClickListener(this);
		mRewardAdapter = new RewardAdapter(mActivity, null);
		mRewardAdapter.setIsShowNo(false);
		lvNos.setAdapter(mRewardAdapter);
		lvNos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A reward row opens the giver's writer page only when it carries a non-blank user
				// id.
				RewardData data = mRewardAdapter.getItem(position);
				if (data != null && StringUtil.isNotBlank(data.getUserid())) {
					WriterDetailActivity.LauncherActivity(BookDetailActivity.this, data.getUserid());
				}
			}
		});
		lvNos.setFocusable(false);
		lvComment.setFocusable(false);
		// When the network closes, the loading-error view and its retry come back; when it opens,
		// that view is hidden.
		setmListener(new MNetworkChangeListener());
		bid = getIntent().getStringExtra("bid");
		// After a successful reward through the reward widget, the comment list is reloaded.
		rewardTools.initView(mActivity, bid, new RewardTools.RewardNovelListener() {
			@Override
			public void rewardSuccess(int errorCode) {
				initCommendData();
			}
		}, root);
		loadingError();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivFinish:
			finish();
			break;
		case R.id.ivShare:
			// The first tap opens the share panel and the dim cover, and the next tap closes both.
			// Tapping the cover also closes them.
			if (!isShare) {
				llShare.setVisibility(View.VISIBLE);
				llCoverView.setVisibility(View.VISIBLE);
			} else {
				llShare.setVisibility(View.GONE);
				llCoverView.setVisibility(View.GONE);
			}
			isShare = !isShare;
			break;
		case R.id.ivCover:
		case R.id.tvDesc:
		// These three views open the reader at chapter 0 with the "book_detail" source, after
		// stamping the current time on bInfo as the last read time.
		case R.id.btnRead:
			// 在阅读时，设置（最后）阅读时间
			bInfo.setReadtime(ToolUtil.getCurrentTimeTransToYMDHM());
			NovelReadOnlineActivity.LauncherActivity(mContext, bid, 0, bInfo, "book_detail");
			break;
		case R.id.tvFav:
		case R.id.btnAddBook:
			if (!login()) {
				return;
			}
			// Removing goes to the server first. Only on success does it delete the local shelf
			// row, lower the count in tvFav's tag by one, switch the icon and label, and broadcast
			// -1.
			if (isAdd) {
				Map<String, Integer> param = new ArrayMap<>();
				// The server takes the book id as an int inside a list of maps, one map per book.
				param.put("novelid", Integer.parseInt(bid));
				List<Map<String, Integer>> params = new ArrayList<>();
				params.add(param);
				new BookmarkDeleteRequest().batchDelete(params,
						new BookmarkDeleteRequest.BookmarkDeleteListener() {

							@Override
							public void success(int errorCode,
									String data) {
								BookShelfDao.getInstance(mContext).delete(bid, userInfo.id+"");
								isAdd = false;
								String msg = getResources().getString(R.string.fav);
								int i = Integer.parseInt(tvFav.getTag().toString());
								i = i - 1;
								tvFav.setTag(i);
								msg = String.format(msg, i);
								tvFav.setText(msg);
								tvFav.setCompoundDrawablesWithIntrinsicBounds(
										unAddLeft, null, null, null);
								btnAddBook.setText("加入书架");
								BroadcastComm.sendBookshelfChangeBroadCast(
										mContext, bid, -1, "BookDe");
							}

							@Override
							public void fail(int errorCode,
									String errorMsg) {
								ToolUtil.Toast(mContext, errorMsg);
							}
						});
			} else {
				// Adding writes the book to the local shelf before the server call. A reading
				// record is inserted only when none exists, so an earlier reading position is
				// kept. The count goes up by one, and +1 is broadcast, only after the server
				// succeeds.
				bInfo.userId = userInfo.id + "";
				bInfo.userName = userInfo.username;
				BookShelfDao.getInstance(mContext).insertOrUpdateBook(bInfo);
				if (BookShelfDao.getInstance(mContext).getBookRecordByBid(
						bInfo.userId, bInfo.getId()) == null) {
					BookShelfDao.getInstance(mContext)
							.insertOrUpdateBookRecord(bInfo);
				}
				BookmarkAddRequest addRequest = new BookmarkAddRequest();
				addRequest.addBookmark(Integer.parseInt(bid), 0, 0, 0,
						new BookmarkAddRequest.BookmarkAddListener() {
							@Override
							public void success(int errorCode, String data) {
								isAdd = true;
								BroadcastComm.sendBookshelfChangeBroadCast(
										mContext, bid, 1, Tag);
								String msg = getResources().getString(R.string.fav);
								int i = Integer.parseInt(tvFav.getTag().toString());
								i = i + 1;
								tvFav.setTag(i);
								msg = String.format(msg, i);
								tvFav.setText(msg);
								tvFav.setCompoundDrawablesWithIntrinsicBounds(
										addLeft, null, null, null);
								btnAddBook.setText("已加入书架");
							}
							@Override
							public void fail(int errorCode, String errorMsg) {
								ToolUtil.Toast(mContext, errorMsg);
							}
						});
			}
			break;
		case R.id.tvDiscount:
			ToolUtil.Toast(mContext, "更多优惠");
			break;
		case R.id.tvOrderAll:
			if (!login()) {
				return;
			}
			// The dialog is built once. Its order and top-up callbacks go through
			// OrderBookInterfaceImpl.
			if (orderNovelDialog == null)
				orderNovelDialog = new OrderNovelDialog(mContext, bInfo.title, bid,
						bInfo.fee, bInfo.unit, new OrderBookInterfaceImpl());
			orderNovelDialog.show();
			break;
		case R.id.tvSendComment:
			if (!login()) {
				return;
			}
			// An empty input only shows a toast, and the button stays clickable.
			if (TextUtils.isEmpty(editComment.getText())) {
				ToolUtil.Toast(mContext, "请输入评论信息！");
				break;
			}
			// Turned off here and back on in every comment() callback, so only one post is in
			// flight at a time.
			tvSendComment.setClickable(false);
			comment(editComment.getText().toString());
			break;
		case R.id.tvReward:
			if (!login()) {
				return;
			}
			RewardDialog rewardDialog = new RewardDialog(mActivity, mContext, bid);
			rewardDialog.setListener(new RewardDialog.OnGiftListener() {
				@Override
				public void gift(int sum) {
					ToolUtil.Toast(mContext, "共打赏" + sum + "个饭团");
					String msg = getResources().getString(R.string.earn_msg);
					// Each rewarded item counts as 10 and is added to any non-zero existing fee. A
					// sum of 3 with an existing "50" gives 80. The earnings row is then forced
					// visible and the reward list reloaded.
					int i = sum * 10;
					if (StringUtil.isNotBlank(bInfo.getRewardfee())
							&& !"0".equals(bInfo.getRewardfee())) {
						i += Integer.parseInt(bInfo.getRewardfee());
					}
					bInfo.setRewardfee(i + "");
					rlE.setVisibility(View.VISIBLE);
					viewE.setVisibility(View.VISIBLE);
					msg = String.format(msg, i);
					tvE.setText(Html.fromHtml(msg));
					initRewardData();
					MineFragment.sendMineInfoChangeReciver(BookDetailActivity.this);
				}

				@Override
				public void fail(String msg) {
					ToolUtil.Toast(mContext, msg);
				}
			});
			rewardDialog.show();
			break;
		case R.id.llCoverView:
			llShare.setVisibility(View.GONE);
			llCoverView.setVisibility(View.GONE);
			isShare = false;
			break;
		case R.id.tvShareImg:
			// A blank SD card path stops the image share. Otherwise the current screen is saved
			// and shared to Weibo. The image path stays on sparam until initShare rebuilds it.
			String s = BitmapUtil.getSDCardPath();
			if (StringUtil.isBlank(s)) {
				ToolUtil.Toast(mContext, "没有SD卡，无法创建图片");
				break;
			}
			String fullPath = s + path;
			BitmapUtil.getAndSaveCurrentImage(mActivity, fullPath, fileName);
			sparam.setImagePath(fullPath + fileName);
			Platform wb = ShareSDK.getPlatform(SinaWeibo.NAME);
			// 执行图文分享
			thirdThire.share(wb, sparam, new MThirdShareListener());
			break;
		case R.id.tvShareQQ:
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			// 执行图文分享
			thirdThire.share(qq, sparam, new MThirdShareListener());
			break;
		case R.id.tvShareWeibo:
			Platform wb2 = ShareSDK.getPlatform(SinaWeibo.NAME);
			// 微博分享的文本末尾附上链接
			if (sparam.getText() != null
					&& !sparam.getText().contains(
							"http://promo.bookapp.example/download")) {
				sparam.setText(sparam.getText()
						+ "http://promo.bookapp.example/download");
			}
			System.out.println(sparam.getText());
			thirdThire.share(wb2, sparam, new MThirdShareListener());
			break;
		case R.id.llMore:
			CommunityCenterActivity.luanchActivity(
					mActivity, bInfo.getAuthorid(),bid);
			break;
		case R.id.tvShowDesc:
			// Expanding sets the view to decLine lines and collapsing goes back to three. The
			// label switches between "隐藏" and "展开".
			if (!isShow) {
				tvShowDesc.setText("隐藏");
				tvDesc.setLines(decLine);
			} else {
				tvShowDesc.setText("展开");
				tvDesc.setLines(3);
			}
			isShow = !isShow;
			break;
		case R.id.btnChapter:
			ChapterListActivity.lancherActivity(mContext, bInfo);
			break;
		case R.id.rlE:
			// The reward ranking opens only when the book detail has loaded.
			if (bInfo != null)
				RewardListActivity.LaunchActivityByNovel(mActivity, bid);
			break;
		case R.id.tvMoreBook:
			ToolUtil.Toast(mContext, "更多图书信息");
			break;
		}
	}

	/**
	 * Opens the reader for the row that was tapped, and does nothing while bInfo is null. The
	 * cover id reopens this screen for the same book. The read-record row opens chapter 0. The
	 * first chapter-row ids open lastchaptercode, or 0 when it is blank.
	 */
	class BookItemOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (null != bInfo) {
				switch (v.getId()) {
				case R.id.ivBookCover:
					LauncherActivity(mContext, bid);
					break;
				case R.id.tvChapterName1:
				case R.id.tvUpdateTime1:
					int i = StringUtil.isNotBlank(bInfo.lastchaptercode) ? Integer
							.parseInt(bInfo.lastchaptercode) : 0;
					NovelReadOnlineActivity.LauncherActivity(mContext, bid, i, bInfo, "chapter");
					break;
				case R.id.tvReadedBook:
					NovelReadOnlineActivity.LauncherActivity(mContext, bid, 0, bInfo, "book_detail");
					break;
				}
			}
		}
	}
	
	/**
	 * Keeps one chapter code and opens the reader there with the "chapter" source. "57" opens
	 * chapter 57, and a blank code opens 0.
	 */
	class ChapterOnClick implements View.OnClickListener {
		private String code ;
		public ChapterOnClick(String code) {
			this.code = code;
		}
		@Override
		public void onClick(View v) {
			if (null != bInfo) {
					int i = StringUtil.isNotBlank(code) ? Integer
							.parseInt(code) : 0;
					NovelReadOnlineActivity.LauncherActivity(mContext, bid, i, bInfo, "chapter");
			}
		}
	}

	/**
	 * Callbacks from the order dialog: order() places the whole-book order, and gotoCharge() opens
	 * the pay center.
	 */
	public class OrderBookInterfaceImpl implements OrderNovelDialog.OrderBook {
		@Override
		public void order() {
			orderNovel();
		}

		@Override
		public void gotoCharge() {
			PayCenterActivity.launchActivity(mContext);
		}
	}

	/**
	 * Network changes go through this listener: close() shows the loading-error view with its
	 * retry, and open() hides it.
	 */
	public class MNetworkChangeListener implements BaseActivity.NetworkChangeListener {
		@Override
		public void close() {
			loadingError();
		}

		@Override
		public void open() {
			findViewById(R.id.loadingError).setVisibility(View.GONE);
		}
	}

	/**
	 * Only failures are reported: the flag and message are logged and a toast is shown. Cancel and
	 * success do nothing.
	 */
	public class MThirdShareListener implements ThirdShare.ThirdShareListener {
		@Override
		public void cancel(String name, int flag) {
		}

		@Override
		public void fail(Throwable throwable, int flag) {
			Log.e("share error", "分享失败;错误码:" + flag + ";错误信息:"
					+ throwable.getMessage());
			ToolUtil.Toast(mActivity, "分享失败");
		}

		@Override
		public void share(HashMap<String, Object> result, int flag) {
		}
	}

	/**
	 * Treats a "pay_result" extra equal to "9000" as success. It then copies the global user into
	 * the field without fetching it again; any other value shows a failure toast.
	 */
	public class PayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("pay_result").equals("9000")) {
				userInfo = ChatReaderApplication.userInfo;
				ToolUtil.Toast(mContext, "充值成功！");
			} else {
				ToolUtil.Toast(mContext, "充值失败！");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(payResultReceiver);
		rewardTools.destory();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CommentDetailActivity.launchActivity(mActivity, commentListAdapter
				.getItem(position));
	}
}
