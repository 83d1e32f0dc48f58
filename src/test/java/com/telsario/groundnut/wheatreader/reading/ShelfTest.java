/*
 * Tests of the Books tab, the bookshelf screen and the recently read list. Each test seeds the
 * stub store, and some also seed the local shelf DAO, so the screens must merge the phone's rows
 * with the server's. List rows are found by the titles they show. Pull-to-refresh and load-more
 * run by calling the widgets' private listeners, which are reached by reflection.
 */
package com.telsario.groundnut.wheatreader.reading;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.BookShellActivity;
import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.groundnut.wheatreader.activity.NovelReadOnlineActivity;
import com.telsario.groundnut.wheatreader.activity.ReadRecentActivity;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.dao.BookShelfDao;
import com.telsario.groundnut.wheatreader.fragment.BooksFragment;
import com.telsario.groundnut.wheatreader.widget.pullgridview.PullToRefreshBase;
import com.telsario.groundnut.wheatreader.widget.pullgridview.PullToRefreshGridView;
import com.telsario.pzlibrary.widget.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import stub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Books tab's cards, my bookshelf and the recently read list. */
public class ShelfTest extends ReadingTestBase {

	/**
	 * Launches a fresh home screen each time it is called.
	 */
	private static HomeActivity home() {
		return launch(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
	}

	/** The row of the list that shows the title. */
	private static View row(ListView list, String title) {
		// Only the rows laid out at the moment are searched; a title scrolled off screen gives
		// null.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
		return null;
	}

	/**
	 * Reads the list's private listener so refresh and load-more can be called without a gesture.
	 */
	private static XListView.IXListViewListener pull(XListView list) throws Exception {
		return (XListView.IXListViewListener) field(list, "mListViewListener");
	}

	/** The book's local copy, as the app keeps shelf and record rows. */
	private static BookInfo local(Store.Book b) {
		BookInfo info = new BookInfo();
		info.id = b.id;
		info.title = b.title;
		info.chapter_total = String.valueOf(b.chapters.size());
		// User id 101 and reader01 match the signed-in account, which is the user these local rows
		// must belong to to be shown.
		info.userId = "101";
		info.userName = "reader01";
		return info;
	}

	/** A new book on the server, with the chapters of 1004. */
	private Store.Book book(String id, String title) {
		Store.Book b = new Store.Book();
		b.id = id;
		b.title = title;
		b.author = "author02";
		b.authorid = "103";
		b.tags = "";
		b.shortdesc = "";
		// The new book shares the chapter list object of 1004 rather than holding a copy.
		b.chapters = server.store.book("1004").chapters;
		server.store.books.add(b);
		return b;
	}

	@Test
	public void booksTabRefreshesLoadsMoreShowsRewardersAndFavours() throws Exception {
		signIn("reader01");
		Store.RecClass first = server.store.classes.get(0);
		// Eight books are added to the first recommendation class, giving it twelve; a page holds
		// ten.
		for (int i = 1; i <= 8; i++) first.novelids.add(book("30" + i, "新书" + i).id);
		Store.Tip tip = new Store.Tip();
		tip.username = "reader02";
		tip.novelid = "1001";
		tip.authorname = "author01";
		tip.fee = 300;
		// One tip for 1001 gives that row a single rewarder in its fans strip.
		server.store.tips.add(tip);

		HomeActivity h = home();
		BooksFragment tab = (BooksFragment) h.getSupportFragmentManager().findFragmentByTag(BooksFragment.TAG);
		waitFor(() -> field(tab, "vList") != null);
		XListView list = (XListView) ((List<?>) field(tab, "vList")).get(0);
		waitFor(() -> row(list, "麦田里的风") != null
				&& ((ViewGroup) row(list, "麦田里的风").findViewById(R.id.llfans)).getChildCount() == 1); // the one rewarder
		assertTrue((Boolean) field(list, "mEnablePullLoad"));

		pull(list).onLoadMore();
		// Load-more brings in the last two of the twelve, and pull-load then turns off because
		// nothing is left.
		waitFor(() -> list.getAdapter().getCount() == 12 + 2);
		assertTrue(!(Boolean) field(list, "mEnablePullLoad"));

		server.store.shelf("reader02").add("1002");
		// A refresh returns to the first page of ten and rereads the favour counts, which is now 1
		// for 1002 because reader02 shelved it.
		pull(list).onRefresh();
		waitFor(() -> list.getAdapter().getCount() == 10 + 2 && "1".equals(text(row(list, "长安旧梦"), R.id.tvFav)));

		// Clicking favour shelves the book on the phone and on the server and raises the count to
		// 2; a second click undoes all three.
		row(list, "长安旧梦").findViewById(R.id.tvFav).performClick();
		BookShelfDao shelf = BookShelfDao.getInstance(RuntimeEnvironment.getApplication());
		waitFor(() -> shelf.isExistBook("1002") && "2".equals(text(row(list, "长安旧梦"), R.id.tvFav)));
		assertTrue(server.store.shelf("reader01").contains("1002"));
		row(list, "长安旧梦").findViewById(R.id.tvFav).performClick();
		waitFor(() -> !shelf.isExistBook("1002") && "1".equals(text(row(list, "长安旧梦"), R.id.tvFav)));
		assertTrue(!server.store.shelf("reader01").contains("1002"));
	}

	@Test
	public void myShelfMergesThePhoneAndTheServerAndIsEdited() throws Exception {
		signIn("reader01");
		// 1002 is both local and on the server, and 1001 only on the server; the merged grid must
		// show each once, two books in all.
		BookShelfDao.getInstance(RuntimeEnvironment.getApplication()).insertOrUpdateBook(local(server.store.book("1002")));
		server.store.shelf("reader01").add("1001");
		server.store.shelf("reader01").add("1002");
		HomeActivity h = home();
		h.findViewById(R.id.rbMe).performClick();
		settle(200);
		h.findViewById(R.id.rl_myBookshell).performClick();
		BookShellActivity s = launch(BookShellActivity.class, waitForStart(BookShellActivity.class));
		AdapterView<?> grid = (AdapterView<?>) s.findViewById(R.id.gridview);
		waitFor(() -> texts(grid).contains("麦田里的风") && texts(grid).contains("长安旧梦"));
		assertEquals(2, grid.getAdapter().getCount());

		grid.getChildAt(0).findViewById(R.id.rlBookItem).performClick();
		// The merge does not fix the order, so either book may come first.
		assertTrue(waitForStart(NovelReadOnlineActivity.class).getStringExtra("Novelid").matches("1001|1002"));

		s.findViewById(R.id.tvRight).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.bookshell_edit_layout).getVisibility());
		// In edit mode the second book is selected and moved to the top, and the grid's first cell
		// must then show it.
		String second = text(grid.getChildAt(1), R.id.tvName);
		grid.getChildAt(1).findViewById(R.id.rlBookItem).performClick();
		s.findViewById(R.id.tv_totop).performClick();
		settle(200);
		assertEquals(second, text(grid.getChildAt(0), R.id.tvName));

		// The moved book, now first, is selected again and shared to QQ. The cover click closes
		// the share panel, and the delete removes that same book, whichever id it has, from the
		// server, leaving one cell.
		grid.getChildAt(0).findViewById(R.id.rlBookItem).performClick();
		s.findViewById(R.id.tv_share).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.llShare).getVisibility());
		s.findViewById(R.id.tvShareQQ).performClick();
		waitFor(() -> ShareSDK.getPlatform(QQ.NAME).isAuthValid()); // QQ signed in and shared
		s.findViewById(R.id.llCover).performClick();

		s.findViewById(R.id.tv_delete).performClick();
		String bid = server.store.book("1001").title.equals(second) ? "1001" : "1002";
		waitFor(() -> !server.store.shelf("reader01").contains(bid) && grid.getAdapter().getCount() == 1);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void myShelfLoadsItsNextPage() throws Exception {
		signIn("reader01");
		for (int i = 1; i <= 12; i++) server.store.shelf("reader01").add(book("40" + i, "架上书" + i).id);
		BookShellActivity s = shelf("架上书1");
		AdapterView<?> grid = (AdapterView<?>) s.findViewById(R.id.gridview);
		// The first page shows ten of the twelve; the pull-up handler, called directly, loads the
		// remaining two.
		waitFor(() -> grid.getAdapter().getCount() == 10);
		PullToRefreshGridView pull = (PullToRefreshGridView) s.findViewById(R.id.pull_refresh_grid);
		((PullToRefreshBase.OnRefreshListener2<GridView>) field(pull, "mOnRefreshListener")).onPullUpToRefresh(pull);
		waitFor(() -> grid.getAdapter().getCount() == 12);
	}

	@Test
	public void recentlyReadMergesThePhoneAndTheServer() throws Exception {
		signIn("reader01");
		BookInfo kept = local(server.store.book("1004"));
		kept.chapterCode = "0";
		// The local record has 1004 at chapter code 0, while the server marks 1001 at code 1 and
		// 1004 at 0; the list shows the two books once each.
		BookShelfDao.getInstance(RuntimeEnvironment.getApplication()).insertOrUpdateBookRecord(kept);
		readAt("reader01", "1001", "1");
		readAt("reader01", "1004", "0");
		HomeActivity h = home();
		h.findViewById(R.id.rbMe).performClick();
		settle(200);
		h.findViewById(R.id.rl_readRecord).performClick();
		ReadRecentActivity recent = launch(ReadRecentActivity.class, waitForStart(ReadRecentActivity.class));
		ListView list = (ListView) recent.findViewById(R.id.readrecentList);
		waitFor(() -> texts(list).contains("麦田里的风") && texts(list).contains("小城春秋"));
		assertEquals(2, list.getAdapter().getCount() - 2);
		// The server's place for 1001 is written into the local record.
		assertEquals("1", BookShelfDao.getInstance(RuntimeEnvironment.getApplication()).getBookRecordByBid("101", "1001").chapterCode);

		// The item click needs an adapter position, so the row's child index is offset by the
		// first visible position.
		list.performItemClick(row(list, "麦田里的风"), list.indexOfChild(row(list, "麦田里的风")) + list.getFirstVisiblePosition(), 0);
		Intent read = waitForStart(NovelReadOnlineActivity.class);
		assertEquals("1001", read.getStringExtra("Novelid"));
		// Chapter code 1 opens the second chapter.
		assertEquals("第2章 雨夜", text(reader(read), R.id.tvChapterName));
	}
}
