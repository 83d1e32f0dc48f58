/*
 * Shows a book's chapter list in a focusable popup that covers 90% of the screen width and the
 * full height, and reports the tapped chapter through ReadChapterInterface. The constructor
 * inflates the layout, wires the XListView to this class for clicks and paging, marks the current
 * chapter in the adapter, then calls initData to fetch the list. initData sends the book id, page,
 * page size and sort order to ChapterListRequest. Its success callback replaces the adapter
 * contents on page 1 and appends on later pages. The sort button re-requests page 1 in the other
 * order, and the scroll listener and jump keep the go-to-top/bottom button in step with the list
 * position.
 */
package com.telsario.groundnut.wheatreader.widget.read;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.ReadChapterListAdapter;
import com.telsario.groundnut.wheatreader.bean.TChapterListData;
import com.telsario.groundnut.wheatreader.http.request.ChapterListRequest;
import com.telsario.pzlibrary.data.BaseData;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 小说阅读章节列表
 */
public class ReadChapterPopup extends PopupWindow implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		XListView.IXListViewListener {

	/** 布局 */
	private View contentView;
	/** 上下文 */
	private Context mCxt;
	private Activity mActivity;
	/** 返回 */
	private ImageView ivBack;
	/** 书名 */
	private TextView tvBookName;
	/** 顺序倒序 */
	private TextView tvSort;
	/** 到底部到顶部 */
	private TextView tvGo;
	/** 章节列表 */
	private XListView xList;
	/** 章节列表adapat */
	private ReadChapterListAdapter mAdapter;
	/** 回调 */
	private ReadChapterInterface chapterPopupInterface = null;

	/** 倒序 */
	public static String DESC = "desc";
	/** 顺序 */
	public static String ASC = "asc";
	/** 到顶部 */
	public static String TOP = "top";
	/** 到底部 */
	public static String BOTTOM = "bottom";
	/** 定义页码 */
	private int pageIndex = 1;

	/** 排序 */
	private String sort = ASC;

	private Drawable descDrawable, ascDrawable, topDrawable, bottomDrawable;

	/** 跳转 */
	private String jump = TOP;
	/** 书籍id */
	private String bid;

	/**
	 * First visible position from the previous onScroll call; -1 means no scroll has been seen
	 * yet, so the first real position always counts as a change.
	 */
	private int mListViewFirstItem = -1;

	private int mScreenY = 0;
	private int screenHeight = 0;
	private String feeType;

	/**
	 * feeType must not be null, since it is compared with "free" to tell the adapter whether the
	 * book is paid.
	 */
	public ReadChapterPopup(Activity cxt, Context context, String bookName,
			String bookId, String currentChapterId, String feeType) {
		super();
		this.mActivity = cxt;
		this.mCxt = context;
		this.bid = bookId;
		this.feeType = feeType;

		// Runs before setWidth reads BaseData.ScreenWidth, which sizes the popup; for a 1080-pixel
		// screen the width is 1080 * 9 / 10 = 972.
		ToolUtil.initDisplayMetrics(mActivity);

		contentView = LayoutInflater.from(mActivity).inflate(
				R.layout.layout_readmenu_popup, null);
		setContentView(contentView);
		setWidth(BaseData.ScreenWidth * 9 / 10);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);

		// setCompoundDrawables draws a drawable only inside the bounds already set on it, so each
		// icon gets its intrinsic size here.
		descDrawable = mActivity.getResources().getDrawable(
				R.drawable.icon_asc);
		descDrawable.setBounds(0, 0, descDrawable.getIntrinsicWidth(),
				descDrawable.getIntrinsicHeight());
		ascDrawable = mActivity.getResources().getDrawable(
				R.drawable.icon_desc);
		ascDrawable.setBounds(0, 0, ascDrawable.getIntrinsicWidth(),
				ascDrawable.getIntrinsicHeight());
		topDrawable = mActivity.getResources().getDrawable(R.drawable.icon_top);
		topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(),
				topDrawable.getIntrinsicHeight());
		bottomDrawable = mActivity.getResources().getDrawable(
				R.drawable.icon_bottom);
		bottomDrawable.setBounds(0, 0, bottomDrawable.getIntrinsicWidth(),
				bottomDrawable.getIntrinsicHeight());

		ivBack = (ImageView) contentView.findViewById(R.id.ivBack);
		tvBookName = (TextView) contentView.findViewById(R.id.tvBookName);
		xList = (XListView) contentView.findViewById(R.id.lvChapters);
		tvSort = (TextView) contentView.findViewById(R.id.tvSort);
		tvGo = (TextView) contentView.findViewById(R.id.tvGo);

		mAdapter = new ReadChapterListAdapter(mActivity, mCxt, !feeType.equals("free"));
		xList.setAdapter(mAdapter);
		tvBookName.setText(bookName);
		xList.setPullLoadEnable(false);
		xList.setPullRefreshEnable(false);

		xList.setOnItemClickListener(this);
		xList.setXListViewListener(this);
		ivBack.setOnClickListener(this);
		tvSort.setOnClickListener(this);
		tvGo.setOnClickListener(this);
		// The current chapter is marked in the adapter before the first request, and initData(...,
		// true) later scrolls to it once the data arrives.
		mAdapter.checkCurrentChapter(currentChapterId);
		initData(currentChapterId, true);

		xList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Positions are only trusted once the list has an adapter and laid-out children.
				// At the first item the button switches to "to bottom"; when the last rows are
				// showing it switches to "to top". For example, with 50 items and 10 visible, a
				// first item of 40 counts as the end. Elsewhere, scrolling down shows "to bottom"
				// and scrolling up shows "to top".
				if (xList.getAdapter() != null
						&& xList.getChildCount() != 0) {
					if (firstVisibleItem == 0) {
						jump(false);
					} else if (firstVisibleItem == totalItemCount
							- visibleItemCount) {
						jump(true);
					} else if (firstVisibleItem != mListViewFirstItem) {
						// 正在滚动时回调，当前滚动的位置大于上次滚动的位置表示向下滑，小于上次滚动位置表示向上滑
						if (firstVisibleItem > mListViewFirstItem) {
							jump(false);
						} else {
							jump(true);
						}
					}
					mListViewFirstItem = firstVisibleItem;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到最顶部
				if (view.getFirstVisiblePosition() == 0) {
					jump(false);
				}
				// 滚动到最底部
				else if (view.getFirstVisiblePosition() == view.getCount()
						- view.getChildCount()) {
					jump(true);
				}
			}
		});
	}

	/**
	 * 加载章节列表
	 * 
	 * @param chapterId 当前章节编号
	 * @param b 是否选中当前章节
	 */
	private void initData(final String chapterId, final boolean b) {
		RequestParams params = new RequestParams();
		params.put("NovelId", bid);
		// A page size of 10000 lets one request normally return every chapter, so page 1 is
		// usually the whole list.
		params.put("PageSize", 10000);
		params.put("PageIndex", pageIndex);
		params.put("Sort", sort);
		String mUrl = "http://if.bookapp.example/Product/Chapter/List.aspx";
		new ChapterListRequest().get(mUrl, params,
				new ChapterListRequest.ChapterListListener() {

					@Override
					public void fail(int code, String message) {
						ToolUtil.Toast(mCxt, message);
					}

					@Override
					public void success(int code, List<TChapterListData> data,
							int total) {
						// A null or empty result changes nothing: the list keeps its rows and the
						// load/refresh indicators are not stopped.
						if (data != null && data.size() > 0) {
							if (pageIndex == 1) {
								mAdapter.update(data);
								// 如果需要直接选择当前所在章节
								if (b) {
									// Selects the first row whose chapter_code equals chapterId;
									// if none matches, the scroll position is left alone.
									for (int i = 0; i < data.size(); i++) {
										if (data.get(i).chapter_code
												.equals(chapterId)) {
											xList.setSelection(i);
											break;
										}
									}
								}
							} else {
								mAdapter.addData(data);
							}
							xList.stopLoadMore();
							xList.stopRefresh();
						}
					}
				});
	}

	/**
	 * 切换到顶部/到底部按钮
	 * 
	 * @param bool true 显示到顶部，false 显示到底部
	 */
	private void jump(boolean bool) {
		if (bool) {
			tvGo.setText("到顶部");
			tvGo.setCompoundDrawables(topDrawable, null, null, null);
			tvGo.setTag(ReadChapterPopup.TOP);
		} else {
			tvGo.setText("到底部");
			tvGo.setCompoundDrawables(bottomDrawable, null, null, null);
			tvGo.setTag(ReadChapterPopup.BOTTOM);
		}

	}

	public interface ReadChapterInterface {

		void onItemClick(TChapterListData data);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			dismiss();
			break;
		case R.id.tvSort:
			// sort takes the tag's current value and the tag is then switched to the other order,
			// so the tag holds the order the next click will request. Paging restarts at 1 so the
			// reply replaces the list rather than appending to it.
			sort = tvSort.getTag().toString();
			if (sort.equals(ASC)) {
				tvSort.setTag(ReadChapterPopup.DESC);
				tvSort.setText("倒序");
				tvSort.setCompoundDrawables(descDrawable, null, null, null);
			} else {
				tvSort.setTag(ReadChapterPopup.ASC);
				tvSort.setText("顺序");
				tvSort.setCompoundDrawables(ascDrawable, null, null, null);
			}
			pageIndex = 1;
			initData("0", false);
			break;
		case R.id.tvGo:

			// The tag chooses the direction: TOP scrolls to row 0, anything else scrolls to the
			// last adapter row. The tag is then flipped, and later scrolling may reset it through
			// jump.
			jump = tvGo.getTag().toString();
			if (jump.equals(TOP)) {
				xList.setSelection(0);
				tvGo.setTag(ReadChapterPopup.BOTTOM);
			} else {
				xList.setSelection(mAdapter.getCount() - 1);
				tvGo.setTag(ReadChapterPopup.TOP);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is looked up at position - 1 in the adapter. setChapterPopupInterface must have
		// been called first, because the callback field starts null and is called without a check.
		if (position <= mAdapter.getCount()) {
			TChapterListData data = mAdapter.getItem(position - 1);
			chapterPopupInterface.onItemClick(data);
		}
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page without selecting a chapter; success appends it because pageIndex
		// is no longer 1.
		pageIndex++;
		initData("0", false);
	}

	@Override
	public void onRefresh() {
		// Resets to page 1 so success replaces the adapter contents.
		pageIndex = 1;
		initData("0", false);
	}

	public ReadChapterInterface getChapterPopupInterface() {
		return chapterPopupInterface;
	}

	public void setChapterPopupInterface(
			ReadChapterInterface chapterPopupInterface) {
		this.chapterPopupInterface = chapterPopupInterface;
	}

	public ReadChapterListAdapter getmAdapter() {
		return mAdapter;
	}

	/**
	 * Returns the view inflated in the constructor.
	 */
	@Override
	public View getContentView() {
		return contentView;
	}

	public XListView getxList() {
		return xList;
	}
}
