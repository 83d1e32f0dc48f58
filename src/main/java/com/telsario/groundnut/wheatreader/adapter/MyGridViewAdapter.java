/*
 * Drives the bookshelf grid. It shows each book's cover, title and status tag, and either its
 * reading progress (tag MINE) or its author (any other tag). Tapping a book in edit mode, set with
 * setIsEdit, toggles a check mark. It records the book id in ids and the position in map, and
 * rebuilds the share parameters. bookToTop, delete and the share methods act on those selected
 * ids. Outside edit mode, a tap opens the reader, a search result or the detail page, and a long
 * press always opens details. Deleting removes the rows from BookShelfDao, sends a batch delete to
 * the server and broadcasts the change on success.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.BookDetailActivity;
import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.groundnut.wheatreader.activity.NovelReadOnlineActivity;
import com.telsario.groundnut.wheatreader.activity.SearchResultActivity;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.dao.BookShelfDao;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;
import com.telsario.groundnut.wheatreader.http.request.BookmarkAddRequest;
import com.telsario.groundnut.wheatreader.http.request.BookmarkDeleteRequest;
import com.telsario.groundnut.wheatreader.third.ThirdShare;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;
import com.telsario.groundnut.wheatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MyGridViewAdapter extends BaseAdapter {

	/**
	 * The MINE tag turns on progress text and check marks. Any other tag shows the author and
	 * always hides the check marks.
	 */
	public static final String MINE = "mine";
	public static final String OTHER = "other";
	private List<BookInfo> books = new ArrayList<BookInfo>();
	private LayoutInflater inflater;
	private Context ctx;
	private String mtag;

	/**
	 * Set only through setIsEdit. While true, taps toggle selection instead of opening a book.
	 */
	private boolean isEdit1 = false;

	/**
	 * Holds the checked state by list position, not by book id. getView reads it to restore check
	 * marks on recycled cells, and update resets it to false for each position of the new list.
	 */
	private ConcurrentHashMap<Integer, Boolean> map = new ConcurrentHashMap<Integer, Boolean>();

	/**
	 * Book ids of the checked items in the order they were checked. It is filled and emptied by
	 * setIds, and bookToTop, delete, setAllUnCheck and initShare read or clear it.
	 */
	private List<String> ids = new ArrayList<String>();

	private BookShelfDao bookShelfDao;

	private ThirdShare thirdShare;

	/**
	 * Rebuilt by initShare each time a book is checked. shareByQQ and shareByWeiBo send whatever
	 * was built last, so they share the most recently checked book.
	 */
	private Platform.ShareParams sparam;

	private BookmarkAddRequest addRequest;

	public MyGridViewAdapter(Context ctx, String mtag) {
		this.ctx = ctx;
		this.mtag = mtag;
		ShareSDK.initSDK(ctx);
		thirdShare = new ThirdShare();
		inflater = LayoutInflater.from(ctx);
		bookShelfDao = BookShelfDao.getInstance(ctx);
	}

	/**
	 * Appends to the current list, whereas update replaces the list and resets the check states.
	 */
	public void addData(List<BookInfo> list) {
		if (books == null)
			books = new ArrayList<BookInfo>();
		books.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Moves each selected book to the top through the DAO for this tag, clears the selection and
	 * reloads the whole shelf. It then broadcasts a bookshelf change. With nothing selected it
	 * only shows a toast saying no book is chosen.
	 */
	public void bookToTop(String tag) {
		if (ids != null && ids.size() > 0) {
			for (int i = 0; i < ids.size(); i++) {
				bookShelfDao.toTop(ids.get(i), tag);
			}
			ids.clear();
			update(bookShelfDao.getAllBook(tag, 0));
			sendBookChangeRecevicer();
		} else {
			ToolUtil.Toast(ctx, "您还没有选中一本书！");
		}
	}

	/**
	 * Deletes each selected book locally, collects the ids and removes them from the selection. It
	 * then asks the server to delete the same ids and reloads the shelf from the DAO. The shelf is
	 * reloaded without waiting for the server reply. The change broadcast is sent only from the
	 * server success callback.
	 */
	public void delete(String tag) {
		List<String> deledbid = null;
		ArrayList<String> bookIdDuplicateRemoved = new ArrayList<String>();
		if (ids != null && ids.size() > 0) {
			deledbid = new ArrayList<String>();
			for (int i = 0; i < ids.size(); i++) {
				bookShelfDao.delete(ids.get(i), tag);
				deledbid.add(ids.get(i));
				bookIdDuplicateRemoved.add(ids.get(i));
			}

			for (String bookid : bookIdDuplicateRemoved) {
				ids.remove(bookid);
			}
			deleteBookInService(deledbid, bookIdDuplicateRemoved.toArray(new String[bookIdDuplicateRemoved.size()]));
			ids.removeAll(deledbid);
			update(bookShelfDao.getAllBook(tag, 0));
		} else {
			ToolUtil.Toast(ctx, "您还没有选中一本书！");
		}
	}

	public BookShelfDao getBookShelDao() {
		return bookShelfDao;
	}

	public List<BookInfo> getBooks() {
		return books;
	}

	@Override
	public int getCount() {
		return books.size();
	}

	public List<String> getIds() {
		return ids;
	}

	@Override
	public BookInfo getItem(int position) {
		return books.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<BookInfo> getList() {
		return books;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageLoader imageLoader = ImageLoader.getInstance();

		imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));

		final BookInfo item = getItem(position);

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.bookshell_item, null);
			holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
			holder.ivNew = (ImageView) convertView.findViewById(R.id.ivNew);
			holder.ivCoverbg = (ImageView) convertView.findViewById(R.id.ivCoverbg);
			holder.ivCoverEdit = (ImageView) convertView.findViewById(R.id.ivCoverEdit);
			holder.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.progress = (TextView) convertView.findViewById(R.id.progress);
			holder.rlBookItem = (RelativeLayout) convertView.findViewById(R.id.rlBookItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (item != null) {
			if (StringUtil.isBlank(item.reading)) {
				// Reading progress as a percentage of the chapters read so far
				BookInfo bookInfo = BookShelfDao.getInstance(ctx).getBookRecordByBid(
						String.valueOf(ChatReaderApplication.userInfo.id), item.id);
				if (bookInfo != null) {
					// The chapter code is taken as zero-based, hence the +1. For example, chapter
					// code "4" of a total of "20" gives 5 / 20 = 0.25, formatted with one decimal
					// as "25.0%".
					float chaptCodetemp = Integer.parseInt(bookInfo.getChapterCode()) + 1;
					float bockchaptCode = Float.parseFloat(bookInfo.getChaptertotal());
					float f = (float) (chaptCodetemp * 1.0 / bockchaptCode);
					DecimalFormat df = new DecimalFormat("#0.0");
					String b = df.format(f * 100.0f);
					// Storing the result in item makes reading non-blank, so later binds of the
					// same item skip the database lookup.
					item.setReading(b + "%");
				}
			}
			if (StringUtil.isNotBlank(mtag) && mtag.equals(MINE)) {
				holder.progress.setText("已读" + item.getReading());
			} else {

				holder.progress.setText(item.author);
			}

			imageLoader.displayImage(item.large_cover, holder.ivCover,
					ImageTools.getFadeOptions(R.drawable.book_default, R.drawable.book_default, R.drawable.book_default));

			holder.tvName.setText(item.title);

			// The status text is tested for the serialised, finished and updated words in that
			// order, and the first match wins. If none match, the tag is set transparent.
			if (item.updatestatus.contains("连载")) {
				holder.ivNew.setImageResource(R.drawable.lianzai_tag);
			} else if (item.updatestatus.contains("完结")) {
				holder.ivNew.setImageResource(R.drawable.cmplete_tag);
			} else if (item.updatestatus.contains("更新")) {
				holder.ivNew.setImageResource(R.drawable.update_tag);
			} else {
				holder.ivNew.setImageResource(R.color.trans);
			}

			// A book listed in the application's update ids always shows the update tag, whatever
			// its status text says.
			if (ChatReaderApplication.updateNovelids != null && ChatReaderApplication.updateNovelids.size() > 0
					&& ChatReaderApplication.updateNovelids.contains(item.id)) {
				holder.ivNew.setImageResource(R.drawable.update_tag);
			}
		}

		final String bid = item.getId();
		// Visibility is set on every bind in both branches, so a recycled cell never keeps a check
		// mark from the book it showed before.
		if (mtag.equals(MINE)) {
			if (map != null && Boolean.TRUE.equals(map.get(position))) {
				holder.ivCheck.setVisibility(View.VISIBLE);
				holder.ivCoverEdit.setVisibility(View.VISIBLE);
			} else {
				holder.ivCheck.setVisibility(View.GONE);
				holder.ivCoverEdit.setVisibility(View.GONE);
			}
		} else {
			holder.ivCheck.setVisibility(View.GONE);
			holder.ivCoverEdit.setVisibility(View.GONE);
		}

		// New listeners are attached on every bind, capturing this bind's position, holder, item
		// and bid.
		holder.rlBookItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEdit1) {
					// The toggle is decided from the check icon's current visibility. Checking
					// also stores the id and rebuilds the share parameters for this book.
					// Unchecking removes the id but leaves sparam as it was.
					if (holder.ivCheck.getVisibility() == View.GONE) {
						holder.ivCheck.setVisibility(View.VISIBLE);
						map.put(position, true);
						holder.ivCoverEdit.setVisibility(View.VISIBLE);
						setIds(true, bid);
						initShare(item);
					} else {
						holder.ivCheck.setVisibility(View.GONE);
						map.put(position, false);
						holder.ivCoverEdit.setVisibility(View.GONE);
						setIds(false, bid);
					}
				} else {
					// Outside edit mode any check on this cell is cleared first. Under MINE the
					// tap opens the reader, or the search result at readUrl when searchType is
					// "1". Otherwise it opens the detail page, or the search result at detailUrl.
					holder.ivCheck.setVisibility(View.GONE);
					holder.ivCoverEdit.setVisibility(View.GONE);
					setIds(false, bid);
					if (StringUtil.isNotBlank(mtag) && mtag.equals(MINE)) {
						if (StringUtil.isNotBlank(item.searchType) && "1".equals(item.searchType)) {
							SearchResultActivity.LauncherActivity(ctx, "", item.readUrl, item.id);
						} else {
							NovelReadOnlineActivity.LauncherActivity(ctx, bid, 0, item, "book_detail");
						}
					} else {
						if (StringUtil.isNotBlank(item.searchType) && "1".equals(item.searchType)) {
							SearchResultActivity.LauncherActivity(ctx, "", item.detailUrl, item.id);
						} else {
							BookDetailActivity.LauncherActivity(ctx, bid);
						}
					}
					// After opening, the book is dropped from the update lists. When no updated
					// books remain, a BOOK_UPDATE broadcast with isSelected false is sent.
					// notifyDataSetChanged redraws the cell so its update tag goes away.
					if (ChatReaderApplication.updateNovelids != null && ChatReaderApplication.updateNovelids.size() > 0
							&& ChatReaderApplication.updateNovelids.contains(bid)) {
						ChatReaderApplication.updateNovelids.remove(bid);
						ChatReaderApplication.updateChapterCounts.remove(bid);
						if (ChatReaderApplication.updateNovelids == null || ChatReaderApplication.updateNovelids.isEmpty()
								|| ChatReaderApplication.updateNovelids.size() == 0) {
							final Intent intent = new Intent(HomeActivity.BOOK_UPDATE);
							intent.putExtra("isSelected", false);
							ctx.sendBroadcast(intent);
						}
						notifyDataSetChanged();
					}
				}

			}

		});

		holder.rlBookItem.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (StringUtil.isNotBlank(getItem(position).searchType) && "1".equals(getItem(position).searchType)) {
					SearchResultActivity.LauncherActivity(ctx, "", getItem(position).detailUrl, item.id);
				} else {
					BookDetailActivity.LauncherActivity(ctx, getItem(position).id);
				}
				// Returning true consumes the long press, so lifting the finger does not run the
				// click listener.
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Builds share parameters from the given book only while at least one id is selected;
	 * otherwise it shows the no-selection toast. The description is cut to its first 140
	 * characters, for example a 300-character shortdesc keeps characters 0..139. The link, site
	 * name and share type 4 are the same for every book.
	 */
	public void initShare(BookInfo temp) {
		if (ids != null && ids.size() > 0) {
			sparam = new Platform.ShareParams();
			sparam.setTitle(temp.title);
			sparam.setTitleUrl("http://share.example/reader");
			String desc_prefix = temp.shortdesc;
			if (StringUtil.isNotBlank(desc_prefix) && desc_prefix.length() > 140) {
				desc_prefix = desc_prefix.substring(0, 140);
			}
			sparam.setText(desc_prefix);
			sparam.setImageUrl(temp.large_cover);
			sparam.setSite(ctx.getString(R.string.app_name));
			sparam.setSiteUrl("http://share.example/reader");
			sparam.setShareType(4);
		} else {
			ToolUtil.Toast(ctx, "您还没有选中一本书！");
		}
	}

	/**
	 * Stamps the book with the current user's id and name, writes it and its reading record
	 * through the DAO, then adds a server bookmark. The server call uses the book id parsed as an
	 * int with zeros for the other three arguments. Both success and failure toast the server's
	 * message.
	 */
	public void insertBookToShelf(BookInfo bookInfo) {
		bookInfo.userId = String.valueOf(ChatReaderApplication.userInfo.id);
		bookInfo.userName = ChatReaderApplication.userInfo.username;

		bookShelfDao.insertOrUpdateBook(bookInfo);

		bookShelfDao.insertOrUpdateBookRecord(bookInfo);

		addRequest = new BookmarkAddRequest();
		addRequest.addBookmark(Integer.parseInt(bookInfo.getId()), 0, 0, 0, new BookmarkAddRequest.BookmarkAddListener() {

			@Override
			public void success(int code, String msg) {
				ToolUtil.Toast(ctx, msg);
			}

			@Override
			public void fail(int code, String msg) {
				ToolUtil.Toast(ctx, msg);
			}
		});
	}

	/**
	 * The parameter ids hides the field of the same name. Each id becomes a one-entry map under
	 * the key "novelid". An id that does not parse as an int still adds an empty map to the batch.
	 */
	private void deleteBookInService(final List<String> ids, final String[] bookids) {
		List<Map<String, Integer>> deldBooks = new ArrayList<Map<String, Integer>>();
		Iterator<String> iterator = ids.iterator();
		while (iterator.hasNext()) {
			String id = iterator.next();
			Map<String, Integer> map = new ArrayMap<>();
			int parseInt = 0;
			try {
				parseInt = Integer.parseInt(id);
				map.put("novelid", parseInt);
			} catch (Exception e) {
				Log.e("syl", "id not integer");
			}
			deldBooks.add(map);
		}
		new BookmarkDeleteRequest().batchDelete(deldBooks, new BookmarkDeleteRequest.BookmarkDeleteListener() {

			@Override
			public void success(int code, String msg) {
				ToolUtil.Toast(ctx, msg);
				sendBookshelfChangeRecevier(bookids);
			}

			@Override
			public void fail(int code, String msg) {
				ToolUtil.Toast(ctx, msg);
			}
		});
	}

	public void sendBookChangeRecevicer() {
		Intent intent = new Intent();
		intent.setAction(MineFragment.BOOKSHELF_CHANGE);
		ctx.sendBroadcast(intent);
	}

	public void sendBookshelfChangeRecevier(String[] bookids) {
		BroadcastComm.sendBookshelfChangeBroadCast(ctx, bookids, -1, TAG);
	}

	/**
	 * Sets every known position to unchecked. ids is emptied inside the loop, so it is cleared
	 * only when map has at least one key.
	 */
	public void setAllUnCheck() {
		for (Integer key : map.keySet()) {
			map.put(key, false);
			ids.clear();
		}
		notifyDataSetChanged();
	}

	public void setIsEdit(boolean iseidt) {
		this.isEdit1 = iseidt;
	}

	/**
	 * Unchecking removes the first occurrence of the id from the selection.
	 */
	private void setIds(boolean isCheck, String id) {
		if (isCheck) {
			ids.add(id);
		} else {
			if (ids != null && ids.size() > 0)
				ids.remove(id);
		}
	}

	public void shareByQQ() {
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		thirdShare.share(qq, sparam, new MyThirdShareListener());
	}

	public void shareByWeiBo() {
		Platform weiBo = ShareSDK.getPlatform(SinaWeibo.NAME);
		thirdShare.share(weiBo, sparam, new MyThirdShareListener());
	}

	/**
	 * Keeps the given list by reference and marks positions 0..size-1 unchecked. Map entries for
	 * positions past the new size stay as they were. A null list is ignored.
	 */
	public void update(List<BookInfo> list) {
		if (list != null) {
			books = list;
			for (int i = 0; i < books.size(); i++)
				map.put(i, false);
			notifyDataSetChanged();
		}
	}

	/**
	 * Every callback is empty, so a share's success, failure or cancellation produces no feedback
	 * here.
	 */
	public class MyThirdShareListener implements ThirdShare.ThirdShareListener {
		@Override
		public void share(HashMap<String, Object> data, int code) {
		}

		@Override
		public void fail(Throwable t, int code) {
		}

		@Override
		public void cancel(String source, int code) {
		}
	}

	public static final String TAG = "MyGridViewAdapter";

	class ViewHolder {
		ImageView ivCover;
		ImageView ivNew;
		ImageView ivCoverbg;
		ImageView ivCoverEdit;
		ImageView ivCheck;
		TextView tvName;
		TextView progress;
		RelativeLayout rlBookItem;
	}

}
