/*
 * Tests of the online reader's page and chapter turning, its prefetch, its saved place and its
 * table of contents. Turns are made by taps or key events and are then run to completion by
 * animate, because nothing draws frames. The tests check where the reader lands through the page
 * index, the chapter title and the first line of the page. They also check the places saved
 * locally and on the server, and a slow chapter download is held back by a latch on a stub route.
 */
package com.telsario.groundnut.wheatreader.reading;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.BookDetailActivity;
import com.telsario.groundnut.wheatreader.activity.NovelReadOnlineActivity;
import com.telsario.groundnut.wheatreader.activity.RecommendActivity;
import com.telsario.groundnut.wheatreader.dao.BookShelfDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The online reader: a chapter's pages, turning pages and chapters, the table of contents, leaving and coming back. */
public class ReaderTest extends ReadingTestBase {

	/**
	 * The key goes straight to the activity's onKeyDown, and the turn it starts is then run to its
	 * end.
	 */
	private static void key(NovelReadOnlineActivity r, int code) throws Exception {
		r.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		animate(r);
	}

	@Test
	public void readsFromShelfAndResumesWhereLeft() throws Exception {
		signIn("reader01");
		NovelReadOnlineActivity r = openFromShelf("1001");
		assertEquals("第1章 初见", text(r, R.id.tvChapterName));
		assertEquals(3, pages(r));
		assertTrue(lines(r).get(0).startsWith("　　《麦田里的风》第1章的第1段"));
		// the neighbour fetched ahead (Mode=download) does not count as read
		waitFor(() -> r.getNextReadPageData() != null);
		settle(300);
		assertEquals("0", mark("reader01", "1001").chaptercode);

		tap(r, 1);
		// Leaving by the back key saves the current page, 1, both to the server mark and as the
		// local record's site.
		key(r, KeyEvent.KEYCODE_BACK);
		waitFor(() -> mark("reader01", "1001").position == 1);
		assertEquals("1", BookShelfDao.getInstance(RuntimeEnvironment.getApplication()).getBookRecordByBid("101", "1001").site);
		r.finish();
		// The local record is enough to reopen the reader on page 1.
		assertEquals(1, page(openFromShelf("1001")));

		// another phone: nothing kept locally, the book's page opens the reader at the place the server keeps
		RuntimeEnvironment.getApplication().deleteDatabase("PenuatReader.db");
		// Deleting the database leaves the DAO singleton holding the old connection, so it is
		// cleared to let a fresh, empty one be created.
		setStatic(BookShelfDao.class, "instance", null);
		BookDetailActivity d = launch(BookDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bid", "1001"));
		waitFor(() -> d.findViewById(R.id.btnRead).isEnabled());
		d.findViewById(R.id.btnRead).performClick();
		NovelReadOnlineActivity again = reader(waitForStart(NovelReadOnlineActivity.class));
		assertEquals("第1章 初见", text(again, R.id.tvChapterName));
		assertEquals(1, page(again));
	}

	@Test
	public void withoutNetworkTurnsOnlyToAChapterFetchedAhead() throws Exception {
		signIn("reader01");
		NovelReadOnlineActivity r = openFromShelf("1004");
		// Waits until the next chapter's data is in memory with loadMode 2 before going offline.
		waitFor(() -> r.getNextReadPageData() != null && r.getNextReadPageData().loadMode == 2);
		ConnectivityManager cm = (ConnectivityManager) r.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// With the network gone and the book removed, only data already held in memory can be
		// shown.
		server.store.books.remove(server.store.book("1004")); // and nothing more comes from the server
		for (int i = 0; i < 3; i++) tap(r, 1);
		waitFor(() -> showing(r, "第2章的第1段"));
		// Turning past chapter 2's end needs chapter 3, which was never fetched, so the network
		// toast appears and the reader stays on chapter 2.
		for (int i = 0; i < 3; i++) tap(r, 1);
		assertEquals("请链接网络后再查看", toast());
		assertEquals("第2章 雨夜", text(r, R.id.tvChapterName));
	}

	@Test
	public void turnsPagesAndChapters() throws Exception {
		signIn("reader01");
		NovelReadOnlineActivity r = openFromShelf("1001");
		waitFor(() -> r.getNextReadPageData() != null && r.getNextReadPageData().loadMode == 2);
		tap(r, 1);
		key(r, KeyEvent.KEYCODE_VOLUME_DOWN);
		// A right tap to page 1 and then volume down reach page 2, the last of three.
		assertEquals(2, page(r));
		tap(r, 1);
		waitFor(() -> showing(r, "第2章的第1段"));
		assertEquals("第2章 雨夜", text(r, R.id.tvChapterName));
		// One more right tap crosses into the next chapter on its first page, and the server's
		// online record follows with chapter code "1".
		assertEquals(0, page(r));
		waitFor(() -> "1".equals(stub.Reading.running.online.get("reader01").get("chaptercode")));

		// Volume up from the first page goes back to the previous chapter's last page, index 2,
		// which ends with paragraph 12.
		key(r, KeyEvent.KEYCODE_VOLUME_UP);
		waitFor(() -> String.join("", lines(r)).contains("第1章的第12段")); // its last page
		assertEquals("第1章 初见", text(r, R.id.tvChapterName));
		assertEquals(2, page(r));
		tap(r, -1);
		assertEquals(1, page(r));
		// A middle tap does not turn the page; it opens the menu popup.
		tap(r, 0);
		assertTrue(((PopupWindow) field(r, "readPopup")).isShowing());
	}

	@Test
	public void aChapterTurnedToWhileItDownloadsShowsWhenItArrives() throws Exception {
		signIn("reader01");
		CountDownLatch turned = new CountDownLatch(1);
		// The route holds file 1.txt, chapter code 1 and so the second chapter, until the latch
		// opens or 10 seconds pass.
		server.route("files/chapter/101/1001/1.txt", c -> {
			turned.await(10, TimeUnit.SECONDS);
			return server.store.files.get("chapter/101/1001/1.txt");
		});
		NovelReadOnlineActivity r = openFromShelf("1001");
		// While that download is held, the next chapter's data stands with loadMode 1.
		waitFor(() -> r.getNextReadPageData() != null && r.getNextReadPageData().loadMode == 1);
		for (int i = 0; i < 3; i++) tap(r, 1);
		// The three taps have already turned past the first chapter's last page; only now is the
		// file released, and the reader must show the chapter once it arrives.
		turned.countDown();
		waitFor(() -> showing(r, "第2章的第1段"));
		assertEquals("第2章 雨夜", text(r, R.id.tvChapterName));
	}

	@Test
	public void tableOfContentsOpensAChapterAndTheEndLeadsToRecommendations() throws Exception {
		signIn("reader01");
		NovelReadOnlineActivity r = openFromShelf("1004");
		tap(r, 0);
		((PopupWindow) field(r, "readPopup")).getContentView().findViewById(R.id.tvMenu).performClick();
		PopupWindow toc = (PopupWindow) field(r, "chapterPopup");
		final ListView list = (ListView) toc.getContentView().findViewById(R.id.lvChapters);
		waitFor(() -> texts(list).contains("第3章 归途"));
		assertEquals("第1章 初见", texts(list).get(0));

		// The sort button reverses the list, so the last chapter comes first and the button's
		// label changes.
		toc.getContentView().findViewById(R.id.tvSort).performClick();
		waitFor(() -> texts(list).get(0).equals("第3章 归途"));
		assertEquals("顺序", text(toc.getContentView(), R.id.tvSort));
		toc.getContentView().findViewById(R.id.tvGo).performClick();
		// The go button stores "top" as its tag.
		assertEquals("top", toc.getContentView().findViewById(R.id.tvGo).getTag());

		// Clicking the row at position 1 opens chapter 3, as the assertions below require.
		list.performItemClick(list.getChildAt(1), 1, 0);
		waitFor(() -> showing(r, "第3章的第1段"));
		assertEquals("第3章 归途", text(r, R.id.tvChapterName));
		tap(r, 1);
		tap(r, 1);
		tap(r, 1);
		// Three right taps from the last chapter's pages run past the book's end and open the
		// recommendations for the same book.
		assertEquals("1004", waitForStart(RecommendActivity.class).getStringExtra("bid"));
	}
}
