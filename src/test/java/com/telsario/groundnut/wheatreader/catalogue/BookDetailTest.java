/*
 * Opens BookDetailActivity through detail(bid) against the server's catalogue and checks its
 * fields, the reader it starts, the shelf buttons, comments and sharing. A guest's actions show a
 * sign-in toast and start LoginActivity. After signIn("reader01") the same buttons change both the
 * server store (shelf, comments, likers) and the local BookShelfDao rows under user id "101".
 * ShareSDK.setNextActionResultForTest makes the next share fail, and server.route replaces one
 * endpoint's reply to test a refused removal.
 */
package com.telsario.groundnut.wheatreader.catalogue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.BookDetailActivity;
import com.telsario.groundnut.wheatreader.activity.CommentDetailActivity;
import com.telsario.groundnut.wheatreader.activity.CommunityCenterActivity;
import com.telsario.groundnut.wheatreader.activity.LoginActivity;
import com.telsario.groundnut.wheatreader.activity.NovelReadOnlineActivity;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.dao.BookShelfDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import cn.sharesdk.framework.ShareSDK;
import stub.Store;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A book's page: its detail, reading from it, the shelf, comments and likes, sharing. */
public class BookDetailTest extends CatalogueTestBase {

	@Test
	public void detailShowsTheBookAndOpensTheReader() throws Exception {
		// The 50 passed here is the figure later expected within tvE.
		tip("reader02", "1001", "1", 1, 50);
		Store.Comment c = new Store.Comment();
		c.id = 1;
		c.novelid = "1001";
		c.username = "reader02";
		c.message = "写得真好";
		c.addtime = "2026-12-16 09:00";
		server.store.comments.add(c);

		final BookDetailActivity a = detail("1001");
		assertEquals("麦田里的风", text(a, R.id.tvBookName));
		// The word count is not fixed, so the author line is matched by pattern: author, digits
		// followed by 字, then the status.
		assertTrue(text(a, R.id.tvAuthor).matches("南山客/\\d+字/连载中"));
		assertEquals("12米粒/章", text(a, R.id.tvFeetype));
		// The first chapter slot shows the newest chapter and the second the one before it;
		// clicking the slot showing chapter 6 passes currentChapterCode "5".
		assertEquals("第6章 新岁", text(a, R.id.tvChapterName1));
		assertEquals("第5章 旧信", text(a, R.id.tvChapterName2));
		assertEquals("评论(1)", text(a, R.id.rbComment));
		assertTrue(text(a, R.id.tvE).contains("50"));
		waitFor(() -> ((ListView) a.findViewById(R.id.lvNos)).getAdapter().getCount() == 1);
		// With no reading record for the book, the last-read field shows 暂无.
		waitFor(() -> "暂无".equals(text(a, R.id.tvReadedBook)));
		a.findViewById(R.id.rbComment).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.llComment).getVisibility());
		// The comment list lays out its rows only after a frame once llComment is visible, so
		// texts() would find nothing before it.
		frame();
		assertTrue(texts(a.findViewById(R.id.lvComment)).contains("写得真好"));

		a.findViewById(R.id.btnRead).performClick();
		assertEquals("1001", waitForStart(NovelReadOnlineActivity.class).getStringExtra("Novelid"));
		a.findViewById(R.id.tvChapterName1).performClick();
		assertEquals("5", waitForStart(NovelReadOnlineActivity.class).getStringExtra("currentChapterCode"));
	}

	@Test
	public void unknownBookLeavesThePageDisabled() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bid", "9999");
		BookDetailActivity a = launch(BookDetailActivity.class, in);
		// Gives the lookup time to return; the page keeps an empty name and a disabled read
		// button.
		settle(500);
		assertFalse(a.findViewById(R.id.btnRead).isEnabled());
		assertEquals("", text(a, R.id.tvBookName));
	}

	@Test
	public void shelfAddAndRemoveNeedSignIn() throws Exception {
		BookDetailActivity guest = detail("1002");
		guest.findViewById(R.id.btnAddBook).performClick();
		assertEquals("请先登录", toast());
		waitForStart(LoginActivity.class);

		// A reading record for book 1002 under user id 101 makes the page show that chapter as
		// last read, and clicking it reopens the reader.
		signIn("reader01");
		BookShelfDao dao = BookShelfDao.getInstance(RuntimeEnvironment.getApplication());
		BookInfo read = new BookInfo();
		read.id = "1002";
		read.userId = "101";
		read.chapterTitle = "第2章 雨夜";
		dao.insertOrUpdateBookRecord(read);
		final BookDetailActivity a = detail("1002");
		assertEquals("加入书架", text(a, R.id.btnAddBook));
		assertEquals("第2章 雨夜", text(a, R.id.tvReadedBook));
		a.findViewById(R.id.tvReadedBook).performClick();
		assertEquals("1002", waitForStart(NovelReadOnlineActivity.class).getStringExtra("Novelid"));

		a.findViewById(R.id.btnAddBook).performClick();
		// Adding goes through the server, after which the button text, the favourite count and the
		// local shelf row all change.
		waitFor(() -> "已加入书架".equals(text(a, R.id.btnAddBook)));
		assertTrue(server.store.shelf("reader01").contains("1002"));
		assertEquals("1人收藏", text(a, R.id.tvFav));
		assertNotNull(dao.getBookByBid("101", "1002"));

		// With the book on the shelf, tvFav removes it, reversing all three changes.
		a.findViewById(R.id.tvFav).performClick();
		waitFor(() -> "加入书架".equals(text(a, R.id.btnAddBook)));
		assertFalse(server.store.shelf("reader01").contains("1002"));
		assertEquals("0人收藏", text(a, R.id.tvFav));
		assertNull(dao.getBookByBid("101", "1002"));

		// a removal the server refuses leaves the book on the shelf, and says so
		a.findViewById(R.id.btnAddBook).performClick();
		waitFor(() -> "已加入书架".equals(text(a, R.id.btnAddBook)));
		// The delete endpoint now answers result 0 with a message; the page shows that message as
		// the toast and keeps both the shelf state and the local row.
		server.route("User/Bookmark/Delete.aspx", c -> StubServer.result(0, "删除失败"));
		a.findViewById(R.id.tvFav).performClick();
		waitFor(() -> "删除失败".equals(toast()));
		assertEquals("已加入书架", text(a, R.id.btnAddBook));
		assertNotNull(dao.getBookByBid("101", "1002"));
	}

	@Test
	public void commentsArePostedLikedAndOpened() throws Exception {
		BookDetailActivity guest = detail("1001");
		guest.findViewById(R.id.rbComment).performClick();
		guest.findViewById(R.id.tvSendComment).performClick();
		assertEquals("请先登录", toast());

		signIn("reader01");
		final BookDetailActivity a = detail("1001");
		a.findViewById(R.id.rbComment).performClick();
		EditText edit = (EditText) a.findViewById(R.id.editComment);
		a.findViewById(R.id.tvSendComment).performClick();
		// Empty text is refused on the device with an immediate toast; whitespace goes to the
		// server and is refused there, hence the wait, and no comment is stored.
		assertEquals("请输入评论信息！", toast());
		edit.setText("  ");
		a.findViewById(R.id.tvSendComment).performClick();
		waitFor(() -> "评论内容不能为空".equals(toast()));
		assertTrue(server.store.comments.isEmpty());

		edit.setText("好看");
		a.findViewById(R.id.tvSendComment).performClick();
		final ListView list = (ListView) a.findViewById(R.id.lvComment);
		waitFor(() -> texts(list).contains("好看"));
		assertEquals("评论(1)", text(a, R.id.rbComment));
		// A posted comment clears the edit box and raises the count in the tab title.
		assertEquals("", edit.getText().toString());
		assertEquals("reader01", server.store.comments.get(0).username);

		// Row 0 is the new comment, the only one in the list.
		View row = list.getChildAt(0);
		row.findViewById(R.id.llPraise).performClick();
		waitFor(() -> "1".equals(text(a, R.id.tvPraiseNum)));
		assertTrue(server.store.comments.get(0).likers.contains("reader01"));
		row.findViewById(R.id.llPraise).performClick();
		// A second like from the same user is refused with a toast.
		waitFor(() -> "您已经赞过了".equals(toast()));

		row.findViewById(R.id.llComment).performClick();
		waitForStart(CommentDetailActivity.class);
		a.findViewById(R.id.llMore).performClick();
		Intent community = waitForStart(CommunityCenterActivity.class);
		// llMore opens the community centre with the book's author id, which for book 1001 is 102.
		assertEquals("102", community.getStringExtra("authorId"));
	}

	@Test
	public void shareReportsFailureAndSavesTheScreenshot() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BookDetailActivity a = detail("1001");
		a.findViewById(R.id.ivShare).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.llShare).getVisibility());
		a.findViewById(R.id.tvShareQQ).performClick();
		settle(100);
		// A successful share shows no toast; only a failure reports one.
		assertNull(toast());

		ShareSDK.setNextActionResultForTest(ShareSDK.RESULT_ERROR);
		a.findViewById(R.id.tvShareWeibo).performClick();
		waitFor(() -> "分享失败".equals(toast()));

		a.findViewById(R.id.tvShareImg).performClick();
		// tvShareImg writes the screenshot under external storage, which is why storage was set
		// mounted first.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "chatreader/share/share.png").isFile());
	}
}
