/*
 * Shows an author's community screen: a swipeable header of up to five of the author's books, the
 * author's profile with a follow button, and a paged comment list for whichever book is selected.
 * Loading starts through the LoadingErrorUtils callbacks, which call load() to fetch the author
 * profile and book list. The book list fills community.bookList, builds the pager pages, then
 * starts the per-book chapter, read-record and comment requests. currentBookPage ties these
 * together: it indexes community.bookList, bookViewList and the pager, and each book keeps its own
 * comment list, page index and page count. Broadcast receivers keep comment counts, follow state
 * and author info in sync with other screens, and onDestroy reports a changed comment count.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.app.Dialog;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.CommentPicAdapter;
import com.telsario.groundnut.wheatreader.adapter.MyPagerAdapter;
import com.telsario.groundnut.wheatreader.bean.AuthorInfo;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.bean.BookReadRecord;
import com.telsario.groundnut.wheatreader.bean.Comment;
import com.telsario.groundnut.wheatreader.bean.Community;
import com.telsario.groundnut.wheatreader.bean.TChapterListData;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.dao.BookShelfDao;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;
import com.telsario.groundnut.wheatreader.http.request.AttentionOrCancelRequest;
import com.telsario.groundnut.wheatreader.http.request.AuthorInfoRequest;
import com.telsario.groundnut.wheatreader.http.request.ChangeMessageRequest;
import com.telsario.groundnut.wheatreader.http.request.ChapterListRequest;
import com.telsario.groundnut.wheatreader.http.request.CommentListRequest;
import com.telsario.groundnut.wheatreader.http.request.CommentRequest;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.NovelListRequest;
import com.telsario.groundnut.wheatreader.http.request.ReadRecordListRequest;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;
import com.telsario.groundnut.wheatreader.utils.ImageTools;
import com.telsario.groundnut.wheatreader.utils.LoadingErrorUtils;
import com.telsario.groundnut.wheatreader.utils.RewardTools;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.MyViewPager;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Each book's comment state (commentList, commentPageIndex, commentPageCount) is stored on its
 * BookInfo inside community.bookList. Switching pages therefore reuses comments already fetched
 * instead of loading them again.
 */
public class CommunityCenterActivity extends BaseActivity implements View.OnClickListener {

	private CommentPicAdapter commentAdapter;
	private XListView lvComment;
	private View header;

	private MyViewPager myViewPager;
	private Community community;
	private LinearLayout llPage;

	private ImageView ivHead;

	private EditText editComment;

	private TextView tvTitle, tvSendComment, tvAttention, tvCommentOrder,
			tvUsetCommentCount, tvRewardAdded;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
	 * the activity exists.
	 */
	private CommentReceive commentReceiver;

	/**
	 * Preference key whose stored value, true by default, decides whether the first-run hint
	 * overlay is shown.
	 */
	private final String FIRST_COMMENT = "first_comment";

	/**
	 * Index of the selected book, shared by community.bookList, bookViewList and the pager;
	 * getBookList resets it to 0 and onPageSelected updates it.
	 */
	private int currentBookPage = 0;
	private String novelId = null;
	private String authorId = null;
	/**
	 * Comment count of the first book as loaded; -1 means none was parsed. onDestroy compares it
	 * with the current count to decide whether to send the refresh broadcast.
	 */
	private int commentCount = -1;
	private Context mContext;
	/**
	 * Set whenever a book item is tapped and cleared in onResume once the read label of the
	 * current page has been refreshed from the local shelf record.
	 */
	private String readBookId = null;
	private ImageView ivRewardFinish;
	private int fouseNum = 0;
	private TChapterListData charaterArr[][];

	/**
	 * One inflated page per entry of community.bookList, in the same order, so index i is both the
	 * pager page and the book whose chapters and read record fill it.
	 */
	private List<View> bookViewList;

	//用户信息改变广播
	private UserInfoChangedBroad userInfoChangedBroad;

	/**
	 * Click handler shared by the cover and the read-related text views of a book page; the
	 * clicked view's id chooses the target screen.
	 */
	class BookItemOnClick implements View.OnClickListener {
		public BookInfo book;

		public BookItemOnClick(BookInfo book) {
			this.book = book;
		}

		@Override
		public void onClick(View v) {
			if (book != null) {
				// Remembered so that onResume, after returning from the launched screen, can
				// reload this book's local read record.
				readBookId = book.id;
				switch (v.getId()) {
				case R.id.ivBookCover:
					BookDetailActivity.LauncherActivity(mContext, book.id);
					break;
				case R.id.tvChapterName1:
				case R.id.tvUpdateTime1:
					// An empty or blank lastchaptercode opens chapter 0; a non-numeric code makes
					// Integer.parseInt throw.
					int chapterIndex;
					if (StringUtil.isNotBlank(book.lastchaptercode)) {
						chapterIndex = Integer.parseInt(book.lastchaptercode);
					} else
						chapterIndex = 0;
					NovelReadOnlineActivity.LauncherActivity(mContext,
							book.id, chapterIndex, book, "chapter");
					break;
				// The read label always opens the reader at chapter 0 with the "book_detail"
				// source tag, whatever chapter the label shows.
				case R.id.tvReadedBook:
					NovelReadOnlineActivity.LauncherActivity(mContext,
							book.id, 0, book, "book_detail");
					break;
				default:
					break;
				}
			}

		}

	}

	/**
	 * Click handler for one of the two newest-chapter rows; it holds that row's chapter code so
	 * each row opens its own chapter.
	 */
	class ChapterOnClick implements View.OnClickListener {
		private BookInfo book;
		private String code;

		public ChapterOnClick(BookInfo book, String chapterCode) {
			this.code = chapterCode;
			this.book = book;
		}

		@Override
		public void onClick(View v) {
			if (book != null) {
				int chapterId;
				// A blank code falls back to chapter 0, for example code "12" opens chapter 12 and
				// an empty code opens chapter 0.
				if (StringUtil.isNotBlank(code)) {
					chapterId = Integer.parseInt(code);
				} else
					chapterId = 0;
				NovelReadOnlineActivity.LauncherActivity(mContext, book.id,
						chapterId, book, "chapter");
			}

		}

	}

	/**
	 * Created in onCreate before load() can run, because load() calls rewardTool.show() and the
	 * book callbacks call setBid on it.
	 */
	private RewardTools rewardTool;

	/**
	 * Read from the "flag" extra; when true the list jumps to the comment area on first load, and
	 * getComments resets it to false after doing so once.
	 */
	private boolean showComment;

	//更新作者名字和头像
	private AuthorInfo authorInfo;

	//书架dao
	private BookShelfDao bookShelfDao;

	/**
	 * Order matters here: initView must run before the reward tool and loading, since the network
	 * callbacks write into the header views it inflates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.community_center_layout, null);
		setContentView(view, false);
		tvTitle = (TextView) findViewById(R.id.tvTitle1);
		tvTitle.setText("社区");
		findViewById(R.id.ivBack1).setOnClickListener(this);
		findViewById(R.id.ivRight1).setOnClickListener(this);

		// Listens for comment counter changes from the comment detail screen and for follow-state
		// changes made elsewhere.
		commentReceiver = new CommentReceive();
		IntentFilter filter = new IntentFilter();
		filter.addAction("comment_change");
		filter.addAction("attention_broadcast");
		registerReceiver(commentReceiver, filter);

		novelId = getIntent().getStringExtra("novelId");
		authorId = getIntent().getStringExtra("authorId");
		community = new Community();
		mContext = this;

		// Both extras come from luanchActivity; the single-argument overload leaves "flag" unset,
		// so showComment defaults to false.
		showComment = getIntent().getBooleanExtra("flag", false);
		initView();

		// 需要时定位到评论区
		if (showComment)
			lvComment.setSelection(2);

		// After a successful reward, comments of the selected book are reloaded from page 1 so the
		// new entry appears.
		rewardTool = new RewardTools();
		rewardTool.initView(this, novelId, new RewardTools.RewardNovelListener() {

			// 打赏成功，刷新评论
			@Override
			public void rewardSuccess(int reward) {
				getComments(currentBookPage, 1);
			}

		}, view);

		// The hint overlay only appears while the preference is unset or true; tapping it stores
		// false so it is not shown again.
		if (PreferenceUtil.getBoolean(mContext, FIRST_COMMENT, true)) {
			findViewById(R.id.firstView).setVisibility(View.VISIBLE);
			findViewById(R.id.firstView).setOnClickListener(this);
		}
		// On network loss the error view is set up again through loadingError(); on recovery the
		// error view is hidden.
		setmListener(new MNetworkChangeListener());
		loadingError();
		userInfoChangedBroad = new UserInfoChangedBroad();
		BroadcastComm
				.rigisterReceiver(CommunityCenterActivity.this,
						PersonalActivity.PERSONAL_INFO_CHANGE,
						userInfoChangedBroad);
	}

	/**
	 * Bridges network state changes from BaseActivity to the loading-error view of this screen.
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
	 * Both the success and the retry callbacks call load(), so any recovery path re-fetches the
	 * author profile and the book list.
	 */
	private void loadingError() {
		LoadingErrorUtils utils = new LoadingErrorUtils();
		utils.loadingError(this, (LinearLayout) findViewById(R.id.loadingError),
				(Button) findViewById(R.id.btnLoading),
				new LoadingErrorUtils.LoadingErrorListener() {
					@Override
					public void loadingSuccess() {
						load();

					}

					@Override
					public void loading() {
						load();
					}
				});

	}

	/**
	 * The loading indicator shown here is dismissed by getBookList's failure paths or by the first
	 * comment request's callbacks.
	 */
	private void load() {
		showLoading("获取数据中");
		getAuthorInfo();
		getBookList();
		rewardTool.show();
	}

	/**
	 * Inflates the profile and pager header and attaches it to the comment list, so the pager,
	 * author info and comments scroll as one list.
	 */
	private void initView() {
		header = LayoutInflater.from(this).inflate(R.layout.community_header,
				null);
		tvAttention = (TextView) header.findViewById(R.id.tvAttention);
		
		// The tag holds the action the button will perform: 1 means follow, 0 means unfollow. It
		// stays disabled until initAuthor has read the real follow state.
		tvAttention.setTag(0);
		tvAttention.setOnClickListener(this);
		tvAttention.setEnabled(false);

		lvComment = (XListView) findViewById(R.id.lvComment);

		tvUsetCommentCount = (TextView) header
				.findViewById(R.id.tvUserCommentCount);

		ivHead = (ImageView) header.findViewById(R.id.ivCover);
		ivHead.setOnClickListener(this);

		myViewPager = (MyViewPager) header.findViewById(R.id.viewPager);

		llPage = (LinearLayout) header.findViewById(R.id.llPage);

		tvCommentOrder = (TextView) header.findViewById(R.id.tvOrder);// 评论排序
		tvCommentOrder.setOnClickListener(this);

		editComment = (EditText) findViewById(R.id.editComment);

		tvSendComment = (TextView) findViewById(R.id.tvSendComment);
		tvSendComment.setOnClickListener(this);

		lvComment.addHeaderView(header);
		commentAdapter = new CommentPicAdapter(this);

		commentAdapter.setAuthorId(authorId);
		lvComment.setAdapter(commentAdapter);

		lvComment.setDividerHeight(0);
		lvComment.setPullLoadEnable(false);

		// The code treats the first two list positions as header rows, so position 2 is comment 0;
		// the same offset is sent as the position that CommentReceive later uses.
		lvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position >= 2)
					CommentDetailActivity.launchActivity(CommunityCenterActivity.this,
							commentAdapter.getItem(position - 2), position - 2);

			}

		});

		// A refresh re-requests only what has not loaded yet (author info, book pages), then
		// always reloads page 1 of the current book's comments.
		lvComment.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if(authorInfo==null){
					getAuthorInfo();
				}
				if(bookViewList==null){
					getBookList();
				}
				getComments(currentBookPage, 1);
			}

			// The page index is increased before the request; if the next page returns no
			// comments, getComments decrements it back, for example 3 to 4 and back to 3.
			@Override
			public void onLoadMore() {
				community.bookList.get(currentBookPage).commentPageIndex++;
				getComments(currentBookPage,
						community.bookList.get(currentBookPage).commentPageIndex);
			}
		});
	}

	/**
	 * Fetches 20 comments per page for the book at index. Page 1 replaces that book's list and
	 * later pages append to it. Returns at once while the book list has not been loaded.
	 */
	private void getComments(final int index, final int page) {
		// 获取评论
		if (community.bookList == null) {
			return;
		}
		CommentListRequest commentRequest = new CommentListRequest();
		commentRequest.getCommentData(page,
				community.bookList.get(index).getId(), 20,
				new DataLoadedListener() {

					@Override
					public void onSuccess(String rCode, String msg,
										  int totalCount, Object data) {
						List<Comment> comments = (List<Comment>) data;
						// An empty or null page leaves the stored list unchanged and only undoes
						// the page increment made by onLoadMore.
						if (comments != null && comments.size() > 0) {
							if (page > 1) {
								community.bookList.get(index).commentList
										.addAll(comments);
								community.bookList.get(index).commentPageIndex = page;
							} else {
								community.bookList.get(index).commentList = comments;
								community.bookList.get(index).commentPageIndex = page;
							}
						} else {
							community.bookList.get(index).commentPageIndex--;
						}
						commentAdapter.setData(community.bookList.get(index).commentList);
						community.bookList.get(index).commentPageCount = totalCount;
						// Load-more stays enabled while the stored page index is below the total
						// count reported by the request.
						lvComment
								.setPullLoadEnable(community.bookList.get(index).commentPageIndex < totalCount);
						lvComment.stopLoadMore();
						lvComment.stopRefresh();
						dismissLoading();

						// Scrolls to the comment area once, after the first comments arrive,
						// because the list is only then tall enough for setSelection(2) to land on
						// them.
						if (showComment) {
							lvComment.setFocusable(true);
							lvComment.requestFocus();
							lvComment.setSelection(2);
							showComment = false;
						}
					}

					@Override
					public void onSuccess(String rCode, String rm, Object data) {
						dismissLoading();
					}

					@Override
					public void onFailure(String code, String msg) {
						lvComment.stopLoadMore();
						lvComment.stopRefresh();
						dismissLoading();
						commentAdapter.setData(community.bookList.get(index).commentList);

					}

				});

	}

	/**
	 * Failures and the four-argument success are ignored; only the three-argument success stores
	 * authorInfo and fills the header.
	 */
	private void getAuthorInfo() {
		AuthorInfoRequest authorInfoRequest = new AuthorInfoRequest();

		authorInfoRequest.getAuthorInfo(authorId, new DataLoadedListener() {
			@Override
			public void onFailure(String rCode, String msg) {
			}

			@Override
			public void onSuccess(String rCode, String msg, int totalCount,
								  Object data) {
			}

			@Override
			public void onSuccess(String rCode, String rm,
								  Object data) {
				authorInfo = (AuthorInfo) data;
				initAuthor(authorInfo);
			}
		});

	}

	/**
	 * Requests up to 100 of the author's books in one page, then keeps the selected novel plus up
	 * to four others.
	 */
	private void getBookList() {
		NovelListRequest bookListRequest = new NovelListRequest();
		RequestParams params = new RequestParams();
		params.put("AuthorId", authorId);
		params.put("PageSize", 100);
		params.put("PageIndex", 1);
		bookListRequest.getNovels(params, new DataLoadedListener() {

			@Override
			public void onSuccess(String rCode, String msg,
								  int totalCount, Object data) {
				if ("1".equals(rCode)) {
					if (data != null) {
						List<BookInfo> list = (List<BookInfo>) data;
						if (list != null && list.size() > 0) {
							// getIndex returns 0 when novelId is not in the list, so the first
							// book becomes the lead book in that case.
							int index = 0;
							if (novelId != null)
								index = getIndex(list, novelId);
							// The selected book is moved to the front. For example, with 7 books
							// and novelId at index 3 the result is books 3, 0, 1, 2, 4.
							community.bookList = new ArrayList<BookInfo>();
							community.bookList.add(list.get(index));
							list.remove(index);
							if (list.size() < 4) {
								community.bookList.addAll(list);
							} else {
								for (int i = 0; i < 4; i++) {
									community.bookList.add(list.get(i));
								}
							}
							// Captured once from the lead book so onDestroy can tell whether
							// comments were added while this screen was open.
							if (!StringUtil.isEmpty(community.bookList.get(0).comment_count)) {
								commentCount = Integer
										.parseInt(community.bookList.get(0).comment_count);
							}
							initViewPager(community.bookList);
							myViewPager.setCurrentItem(0);
							currentBookPage = 0;
							rewardTool
									.setBid(community.bookList.get(currentBookPage).id);
							initComment(currentBookPage);
							lvComment.setRefreshTime(ToolUtil
									.getCurrentTimeTransToYMDHM());
							charaterArr = new TChapterListData[5][2];
							// bookViewList was just rebuilt by initViewPager, so index i of the
							// book list matches the page each request fills.
							for (int i = 0; i < community.bookList.size(); i++) {
								getChaterInfo(i, community.bookList.get(i));
								getReadRecord(i, community.bookList.get(i));
							}
							// Returns without dismissing the loading indicator; the comment
							// request started by initComment dismisses it.
							return;
						}
						dismissLoading();
					}
				} else {
					dismissLoading();
				}
			}

			// The three-argument success uses the whole returned list without reordering, builds
			// pages, and starts no comment, chapter or read-record requests.
			@Override
			public void onSuccess(String rCode, String rm,
								  Object data) {
				if ("1".equals(rCode)) {
					if (data != null) {
						community.bookList = (List<BookInfo>) data;
						initViewPager(community.bookList);
					}
				}
				dismissLoading();
			}

			@Override
			public void onFailure(String code, String msg) {
				dismissLoading();
			}

		});
	}

	/**
	 * 获取作品最新的两个章节
	 */
	private void getChaterInfo(final int index, final BookInfo book) {
		// Asks for page 1 with a page size of 2, sorted descending, so the response holds the
		// book's two newest chapters. Their names, times and click targets fill the two chapter
		// rows of the book's page.
		RequestParams params = new RequestParams();
		params.put("NovelId", book.getId());
		params.put("Sort", "desc");
		params.put("PageSize", 2);
		params.put("PageIndex", 1);
		ChapterListRequest chapterListRequest = new ChapterListRequest();
		chapterListRequest.get("http://api.example/Product/Chapter/List.aspx",
				params, new ChapterListRequest.ChapterListListener() {

					@Override
					public void success(int status,
							List<TChapterListData> chapters, int count) {
						// The first chapter fills row 1; row 2 is filled only when a second
						// chapter exists, otherwise it keeps its layout defaults.
						if (chapters != null && chapters.size() > 0) {
							View view = bookViewList.get(index);
							if (chapters.get(0) != null) {
								((TextView) view.findViewById(R.id.tvChapterName1))
										.setOnClickListener(new ChapterOnClick(book,
												chapters.get(0).chapter_code));
								((TextView) view.findViewById(R.id.tvUpdateTime1))
										.setOnClickListener(new ChapterOnClick(book,
												chapters.get(0).chapter_code));
								((TextView) view.findViewById(R.id.tvChapterName1))
										.setText("" + chapters.get(0).chapter_name);
								((TextView) view.findViewById(R.id.tvUpdateTime1))
										.setText(chapters.get(0).addtime);
							}
							if (chapters.size() > 1 && chapters.get(1) != null) {
								((TextView) view.findViewById(R.id.tvChapterName2))
										.setOnClickListener(new ChapterOnClick(book,
												chapters.get(1).chapter_code));
								((TextView) view.findViewById(R.id.tvUpdateTime2))
										.setOnClickListener(new ChapterOnClick(book,
												chapters.get(1).chapter_code));
								((TextView) view.findViewById(R.id.tvChapterName2))
										.setText("" + chapters.get(1).chapter_name);
								((TextView) view.findViewById(R.id.tvUpdateTime2))
										.setText(chapters.get(1).addtime);
							}
						}
					}

					@Override
					public void fail(int status, String msg) {
					}
				});
	}

	/**
	 * Linear search by id; returns 0 both when the book is first and when it is not found, so
	 * callers cannot tell the two apart.
	 */
	private int getIndex(List<BookInfo> bookList, String bookId) {
		if (bookList != null) {
			for (int i = 0; i < bookList.size(); i++) {
				if (bookList.get(i).getId().equals(bookId)) {
					return i;
				}
			}
		}
		return 0;
	}

	// 评论成功后，要跟新评论数
	private void comment(final int bookIndex, String comment) {
		// Posts a comment for the book at bookIndex. tvSendComment was made unclickable by the
		// caller, and every callback makes it clickable again.
		CommentRequest commentRequest = new CommentRequest(
				new DataLoadedListener() {

					@Override
					public void onSuccess(String rCode, String msg,
										  int totalCount, Object data) {
						tvSendComment.setClickable(true);
					}

					@Override
					public void onSuccess(String rCode, String rm, Object data) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

						editComment.setText("");
						// The stored count is a string; it is only incremented when present, for
						// example "14" becomes "15", and the header text only changes if that book
						// is still shown.
						if (!StringUtil
								.isEmpty(community.bookList.get(bookIndex).comment_count)) {
							int num = Integer
									.parseInt(community.bookList.get(bookIndex).comment_count) + 1;
							community.bookList.get(bookIndex).comment_count = num
									+ "";
							if (bookIndex == currentBookPage) {
								tvUsetCommentCount
										.setText("书友互动（"
												+ community.bookList
												.get(bookIndex)
												.getCommentCount() + "）");
							}
						}
						// Resets to page 1 so the refetch replaces the list and the new comment
						// shows at the top.
						community.bookList.get(bookIndex).commentPageIndex = 1;
						getComments(currentBookPage,
								community.bookList.get(bookIndex).commentPageIndex);
						tvSendComment.setClickable(true);
					}

					@Override
					public void onFailure(String code, String msg) {
						ToolUtil.Toast(getApplicationContext(), msg);
						tvSendComment.setClickable(true);

					}
				});
		commentRequest.comments(community.bookList.get(bookIndex).getId(),
				comment);

	}

	/**
	 * Fills the header from the author profile and sets the follow button to match
	 * follower_status, enabling it only after this point.
	 */
	private void initAuthor(AuthorInfo authorInfo) {
		if (authorInfo != null) {
			ImageTools.setHeadImage(ivHead, authorInfo.icon);

			tvTitle.setText(authorInfo.nickname + "的社区");

			((TextView) header.findViewById(R.id.tvName))
					.setText(StringUtil.isEmpty(authorInfo.nickname) ? authorInfo.username
							: authorInfo.nickname);

			((TextView) header.findViewById(R.id.tvFansCount))
					.setText("粉丝：" + authorInfo.fans_count);

			((TextView) header.findViewById(R.id.tvCommentCount))
					.setText("评论：" + authorInfo.comment_count);

			// A status of "none" means not following, so the button offers to follow (tag 1); any
			// other value offers to unfollow (tag 0).
			if ("none".equals(authorInfo.follower_status)) {
				((TextView) header.findViewById(R.id.tvAttention))
						.setText("关注");
				tvAttention.setBackgroundResource(R.drawable.red_round_bg_normal);
				tvAttention.setTag(1);
			} else {
				((TextView) header.findViewById(R.id.tvAttention))
						.setText("取消关注");
				tvAttention.setBackgroundResource(R.drawable.gray_round_bg_normal);
				tvAttention.setTag(0);
			}
			tvAttention.setEnabled(true);
		}

	}

	/**
	 * Shows the selected book's comment count. The first visit to a book fetches page 1; later
	 * visits replay its cached comments through mHandler.
	 */
	private void initComment(final int index) {
		tvUsetCommentCount.setText("书友互动("
				+ community.bookList.get(index).getCommentCount() + ")");
		// Page index 0 with no list marks a book never loaded; setting it to 1 first keeps a
		// second visit from starting another fetch.
		if (community.bookList.get(index).commentList == null
				&& community.bookList.get(index).commentPageIndex == 0) {
			community.bookList.get(index).commentPageIndex = 1;
			getComments(index, 1);
		} else {
			// The message's what value is not read; the handler always uses the current
			// currentBookPage.
			mHandler.sendEmptyMessage(currentBookPage);
		}
	}

	/**
	 * Shows the cached comments of the selected book and sets load-more from its stored page index
	 * and page count.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BookInfo book = community.bookList.get(currentBookPage);
			commentAdapter.setData(book.commentList);
			// Load-more is disabled when the list is null or all stored pages are loaded, for
			// example page 2 of 2.
			if (!(book.commentList != null && book.commentPageIndex < book.commentPageCount))
				lvComment.setPullLoadEnable(false);
			else
				lvComment.setPullLoadEnable(true);
		};
	};

	// 关注社区
	private void attention(final int type) {
		// Follows the author when type is 1 and unfollows when type is 0, as read from the
		// button's tag; it uses the logged-in user's username.
		AttentionOrCancelRequest attentionRequest = new AttentionOrCancelRequest();
		RequestParams params = new RequestParams();
		params.put("followerid", authorId);
		params.put("UN", ChatReaderApplication.userInfo.username);
		String path = null;
		if (type == 0) {
			path = "http://api.example/User/Follower/Cancel.aspx";
		} else {
			path = "http://api.example/User/Follower/Add.aspx";
		}
		attentionRequest.post(path, params, new AttentionOrCancelRequest.AttentionOrCancelListener() {

			@Override
			public void success(int successCode, String result) {
				// On a success code of 1 the button flips to the opposite action and the fan count
				// moves by one; any other code only shows a toast with the server result.
				if (type == 0) {
					if (successCode == 1) {
						((TextView) findViewById(R.id.tvAttention))
								.setText("关注");
						tvAttention.setBackgroundResource(R.drawable.red_round_bg_normal);
						tvAttention.setTag(1);
						authorInfo.fans_count--;
						((TextView) header.findViewById(R.id.tvFansCount))
								.setText("粉丝：" + authorInfo.fans_count);
					} else
						ToolUtil.Toast(mContext, "取消关注失败," + result);
				} else {
					if (successCode == 1) {
						((TextView) findViewById(R.id.tvAttention))
								.setText("取消关注");
						tvAttention.setBackgroundResource(R.drawable.gray_round_bg_normal);
						tvAttention.setTag(0);
						authorInfo.fans_count++;
						((TextView) header.findViewById(R.id.tvFansCount))
								.setText("粉丝：" + authorInfo.fans_count);
					} else
						ToolUtil.Toast(mContext, "关注失败," + result);
				}
				// Runs after every success callback, whatever the code, so the mine screen
				// refreshes its info.
				MineFragment.sendMineInfoChangeReciver(CommunityCenterActivity.this);
			}

			@Override
			public void fail(int status, String msg) {
			}
		});
	}

	/**
	 * Dispatches clicks for the title bar, the comment send button, the author avatar, the follow
	 * button and the first-run overlay.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack1:
			finish();
			break;
		case R.id.ivRight1:
			RewardListActivity.LaunchActivityByAuthor(mContext, authorId);
			break;
		case R.id.tvSendComment:
			// Sending needs a logged-in user and a loaded, non-empty book list; the comment goes
			// to the book currently shown in the pager.
			if (login() && community.bookList != null) {
				if (community.bookList.size() == 0)
					return;
				if (StringUtil.isBlank(editComment.getText().toString())) {
					ToolUtil.Toast(this, "评论不能为空!");
					return;
				}
				// Blocks repeated taps while the request runs; comment() re-enables the button in
				// every callback.
				tvSendComment.setClickable(false);
				comment(currentBookPage, editComment.getText().toString());
			}

			break;
		case R.id.ivCover:
			if (!StringUtil.isBlank(authorId))
				WriterDetailActivity.LauncherActivity(this, authorId);
			break;
		case R.id.tvAttention:
			// The tag was set by initAuthor, attention() or CommentReceive, so it always names the
			// next follow action.
			if (login())
				attention((Integer) tvAttention.getTag());
			break;
		// Clearing the preference first means the overlay will not return even if the nickname
		// dialog is dismissed.
		case R.id.firstView:
			PreferenceUtil.putBoolean(mContext, FIRST_COMMENT, false);
			showlnDialog();
			findViewById(R.id.firstView).setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true when logged in; otherwise shows a toast and opens the login screen with 1 as
	 * its second argument.
	 */
	private boolean login() {
		if (ChatReaderApplication.isLogin) {
			return true;
		} else {
			ToolUtil.Toast(mContext, "请先登录");
			LoginActivity.LauncherActivity(this, 1);
			return false;
		}

	}

	/**
	 * Unregisters both receivers and drops pending handler messages so no queued message touches
	 * views after destruction.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(commentReceiver);
		unregisterReceiver(userInfoChangedBroad);
		rewardTool.destory();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		// With no books loaded there is nothing to compare, so no refresh broadcast is sent.
		if (community.bookList == null || community.bookList.size() == 0)
			return;
		if (!StringUtil.isEmpty(community.bookList.get(0).comment_count)) {
			int count = Integer.parseInt(community.bookList.get(0).comment_count);
			// Only a changed count of the lead book triggers the broadcast, which carries the new
			// count and novelId.
			if (count != commentCount) {
				Intent intent = new Intent();
				intent.putExtra("num", count);
				intent.putExtra("bookId", novelId);
				intent.setAction("reflesh_home_data");
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * Opens the screen with the given author and lead novel, without jumping to the comments.
	 */
	public static void luanchActivity(Context mContext, String authorId,
			String novelId) {
		Intent intent = new Intent(mContext, CommunityCenterActivity.class);
		intent.putExtra("authorId", authorId);
		intent.putExtra("novelId", novelId);
		mContext.startActivity(intent);

	}

	/**
	 * Same as above, but commentShow is passed as "flag" so the list scrolls to the comments after
	 * they load.
	 */
	public static void luanchActivity(Context mContext, String authorId,
			String novelId, boolean commentShow) {
		Intent intent = new Intent(mContext, CommunityCenterActivity.class);
		intent.putExtra("authorId", authorId);
		intent.putExtra("novelId", novelId);
		intent.putExtra("flag", commentShow);
		mContext.startActivity(intent);

	}

	/**
	 * Inflates one pager page with cover and title; the chapter rows and read label are filled
	 * later by getChaterInfo and getReadRecord.
	 */
	private View getView(final BookInfo book) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.community_book_item, null);
		ImageView ivCover = (ImageView) view.findViewById(R.id.ivBookCover);
		ivCover.setOnClickListener(new BookItemOnClick(book));
		ImageLoader.getInstance().displayImage(book.getLargeCover(), ivCover);
		((TextView) view.findViewById(R.id.tvName)).setText(book.getTitle());
		return view;
	}

	/**
	 * Rebuilds the pages and the page dots from bookList. With no list it clears the existing
	 * pages and dots and returns without changing the adapter.
	 */
	private void initViewPager(List<BookInfo> bookList) {
		if (bookList != null) {
			bookViewList = new ArrayList<View>();
			for (int i = 0; i < bookList.size(); i++) {
				bookViewList.add(getView(bookList.get(i)));
			}
		} else {
			bookViewList.clear();
			llPage.removeAllViews();
			return;
		}
		llPage.removeAllViews();
		// Dots are only drawn for two or more books; the tag of llPage remembers the lit dot so
		// the next selection can switch it off.
		if(bookList.size()>1){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = ToolUtil.pxTOdp(this, 5);
			for (int i = 0; i < bookList.size(); i++) {
				ImageView aniv = new ImageView(this);
				aniv.setId(i);
				aniv.setImageResource(R.drawable.round_point_off);
				llPage.addView(aniv, params);
			}
			if (bookList.size() > 0) {
				ImageView view = (ImageView) llPage.getChildAt(0);
				view.setImageResource(R.drawable.round_point_on);
				llPage.setTag(view);
			}
		}

		// The page-change listener is the only path that moves currentBookPage after the first
		// load; each selection loads that book's comments and points the reward tool at it.
		MyPagerAdapter adapter = new MyPagerAdapter(bookViewList);
		myViewPager.setAdapter(adapter);
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				ImageView view = (ImageView) llPage.getTag();
				if (view != null)
					view.setImageResource(R.drawable.round_point_off);
				view = (ImageView) llPage.getChildAt(position);
				view.setImageResource(R.drawable.round_point_on);
				llPage.setTag(view);
				currentBookPage = position;
				initComment(currentBookPage);
				rewardTool.setBid(community.bookList.get(currentBookPage).id);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Restores the selection; getBookList sets currentBookPage to 0 only after this call
		// returns.
		myViewPager.setCurrentItem(currentBookPage);

	}

	/**
	 * Refreshes the read label after returning from a book that was opened from this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (readBookId != null) {
			// Updates the current page's view, which is the page whose item was tapped, since
			// tapping needs that page to be visible.
			View view = bookViewList.get(currentBookPage);
			bookShelfDao = BookShelfDao.getInstance(mContext);
			String userId = ChatReaderApplication.userInfo.id + "";
			BookInfo book = bookShelfDao.getBookRecordByBid(userId, readBookId);
			if (book != null
					&& StringUtil.isNotBlank(book.chapterTitle)) {
				TextView tvReadBookName = (TextView) view
						.findViewById(R.id.tvReadedBook);
				tvReadBookName.setText(book.chapterTitle);
				tvReadBookName
						.setOnClickListener(new BookItemOnClick(book));
			}
			readBookId = null;
		}
	}

	/**
	 * 读取作品阅读记录
	 */

	private void getReadRecord(int i, final BookInfo book) {
		// Fills the read label of page i. A local shelf record with a chapter title wins;
		// otherwise a read-record request is made, and an empty result or a failure shows
		// placeholder text with no click action.
		final View view = bookViewList.get(i);
		// 先从本地数据库中读取
		bookShelfDao = BookShelfDao.getInstance(mContext);
		String userId = ChatReaderApplication.userInfo.id + "";

		// Reads the logged-in user's id from ChatReaderApplication.userInfo, which this method
		// expects to be set.
		BookInfo localRecord = bookShelfDao.getBookRecordByBid(userId, book.id);
		if (localRecord != null && StringUtil.isNotBlank(localRecord.chapterTitle)) {
			TextView tvReadBookName = (TextView) view.findViewById(R.id.tvReadedBook);
			tvReadBookName.setText(localRecord.chapterTitle);
			tvReadBookName.setOnClickListener(new BookItemOnClick(localRecord));
		} else {

			ReadRecordListRequest readRecordListRequest = new ReadRecordListRequest();
			readRecordListRequest.list(book.id, 1, 1,
					new ReadRecordListRequest.ReadRecordListListener() {

						@Override
						public void success(int count, int totalPages,
								int pageIndex, List<BookReadRecord> data) {
							TextView tvReadBookName = (TextView) view
									.findViewById(R.id.tvReadedBook);
							// Only the first returned record is used, and its label opens the book
							// passed in rather than the record.
							if (data != null && data.size() > 0) {
								BookReadRecord record = data.get(0);
								tvReadBookName.setText(record.chapter_name);
								tvReadBookName
										.setOnClickListener(new BookItemOnClick(
												book));
							} else {
								tvReadBookName.setText("暂无");
								tvReadBookName.setOnClickListener(null);
							}
						}

						@Override
						public void fail(int status, String msg) {
							TextView tvReadBookName = (TextView) view
									.findViewById(R.id.tvReadedBook);
							tvReadBookName.setText("暂无");
							tvReadBookName.setOnClickListener(null);
						}
					});
		}
	}

	//显示昵称修改对话框
	private Dialog dialog = null;

	/**
	 * Offers a nickname change only when the nickname is blank or contained in the username;
	 * otherwise it does nothing.
	 */
	private void showlnDialog() {
		//弹出提示框,修改昵称dialog
		final UserInfo userInfo = ChatReaderApplication.userInfo;
		if (!StringUtil.isNotBlank(userInfo.nickname)
				|| userInfo.username.contains(userInfo.nickname))

		{
			LayoutInflater factory = LayoutInflater.from(this);
			final View dialogView = factory.inflate(
					R.layout.hint_dialog_layout, null);
			dialogView.findViewById(R.id.btOK).setOnClickListener(
					// 确认
					new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							showLoading("修改昵称中...");
							ChangeMessageRequest request = new ChangeMessageRequest();
							RequestParams params = new RequestParams();
							// The new nickname comes from the dialog's edit field, and UN falls
							// back to an empty string when there is no user.
							params.add("NickName",
									((EditText) dialogView
											.findViewById(R.id.tvHintMessage))
											.getText().toString());
							params.add("UN", userInfo != null ? userInfo.username
									: "");
							String url = "http://api.example/User/I/UpdateNickName.aspx";
							request.post(url, params,
									new ChangeMessageRequest.ChangeMessageListener() {

										@Override
										public void success(int code, String msg) {
											sendChangeInfoChangeBroad();
											dismissLoading();
										}

										@Override
										public void fail(int status, String msg) {
											dismissLoading();
										}
									});
						}
					});
			dialogView.findViewById(R.id.btCancel).setOnClickListener(
					// 取消
					new View.OnClickListener() {
						public void onClick(View v) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
			TextView tvHint = (TextView) dialogView.findViewById(R.id.hint);
			tvHint.setText("为方便书友们认识你请修改昵称");
			((EditText) dialogView.findViewById(R.id.tvHintMessage))
					.setHint(userInfo.username);
			// Stored in the field so both buttons' listeners can dismiss the same dialog.
			dialog = new Dialog(CommunityCenterActivity.this, R.style.MyDialog);
			dialog.setContentView(dialogView);
			dialog.show();

		}

	}

	/**
	 * 评论信息改变
	 */
	private class CommentReceive extends BroadcastReceiver {
		/**
		 * Applies updates broadcast by other screens: comment like and reply counts by list
		 * position, and the follow state for this author.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("comment_change".equals(intent.getAction())) {
				int favNum = intent.getIntExtra("FavNum", 0);
				int commentNum = intent.getIntExtra("CommentNum", 0);
				int position = intent.getIntExtra("CommentPosition", -1);
				String goodStatus = intent.getStringExtra("GoodStatus");
				// The position is the adapter index sent by onItemClick; -1 means none was given,
				// and the update is skipped.
				if (position >= 0) {
					List<Comment> comments = commentAdapter.getData();
					comments.get(position).setGood_count(favNum);
					comments.get(position).setReply_count(commentNum);
					comments.get(position).setGood_status(goodStatus);
					commentAdapter.setData(comments);
				}
			} else if ("attention_broadcast".equals(intent.getAction())) {
				// Ignored until author info has loaded, and only applied when the broadcast names
				// this screen's author.
				if(authorInfo != null && authorId.equals(intent.getStringExtra("userId"))){
					authorInfo.follower_status=intent.getStringExtra("status");
					if ("none".equals(authorInfo.follower_status)) {
								((TextView) header.findViewById(R.id.tvAttention))
										.setText("关注");
								tvAttention.setBackgroundResource(R.drawable.red_round_bg_normal);
								tvAttention.setTag(1);
							} else {
								((TextView) header.findViewById(R.id.tvAttention))
										.setText("取消关注");
								tvAttention.setBackgroundResource(R.drawable.gray_round_bg_normal);
								tvAttention.setTag(0);
							}
				}
			}
		}
	}

	//发送info更改广播
	public void sendChangeInfoChangeBroad() {
		// Tells MineFragment's receiver that user info changed, here after a successful nickname
		// update.
		Intent intent = new Intent();
		intent.setAction(MineFragment.INFOCHANGE_ACTION);
		sendBroadcast(intent);
	}
	
	/**
	 * Reloads the author profile when the personal info change broadcast arrives, so the header
	 * name and avatar stay current.
	 */
	public class UserInfoChangedBroad extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			getAuthorInfo();
		}
		
	}
}
