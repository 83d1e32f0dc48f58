/*
 * Tests CommunityCenterActivity, an author's community page, against the stub server. It covers
 * the author header, the pager of the author's books, and the selected book's comment list with
 * paging and pull-to-refresh. It also covers posting, the first-visit nickname prompt and liking.
 * Comments are seeded with comment() and the page is opened with community(), both from
 * CommunityTestBase. XListView's private fields mEnablePullLoad and mListViewListener are reached
 * by reflection to see whether more can be loaded and to trigger a refresh.
 */
package com.telsario.groundnut.wheatreader.community;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.CommentDetailActivity;
import com.telsario.groundnut.wheatreader.activity.CommunityCenterActivity;
import com.telsario.groundnut.wheatreader.activity.LoginActivity;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;
import com.telsario.pzlibrary.widget.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An author's community: the author, their books, a book's comments paged; posting; the nickname prompt; likes. */
public class CommunityCenterTest extends CommunityTestBase {

	@Test
	public void centreShowsAuthorBooksAndPagedComments() throws Exception {
		// There are 25 comments on 1001 and one on 1003. The first page shows 20, which leaves 5
		// for the next pull.
		for (int i = 1; i <= 25; i++) comment("reader02", "1001", "评论" + i);
		comment("reader02", "1003", "星海好看");
		final CommunityCenterActivity a = community();
		assertEquals("南山客", text(a, R.id.tvName));
		assertEquals("粉丝：0", text(a, R.id.tvFansCount));
		assertEquals("书友互动(25)", text(a, R.id.tvUserCommentCount));
		final ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		waitFor(() -> texts(pager).containsAll(java.util.Arrays.asList("麦田里的风", "第6章 新岁", "星海彼岸")));
		final XListView lv = (XListView) a.findViewById(R.id.lvComment);
		assertTrue(texts(lv).contains("评论25"));
		// Subtracting 3 removes the list rows that are not comments, so 20 comments are on the
		// first page.
		assertEquals(20, lv.getAdapter().getCount() - 3);

		// another book's comments, then back: the first book's next page can still be pulled
		pager.setCurrentItem(1);
		// Page 1 of the pager switches the list to 1003, with its single comment and a count of 1.
		waitFor(() -> texts(lv).contains("星海好看") && text(a, R.id.tvUserCommentCount).equals("书友互动(1)"));
		pager.setCurrentItem(0);
		settle(100);
		assertTrue(canLoadMore(lv));
		loadMore(lv);
		// 20 + 5 gives 25 comment rows. With none left, pull-load must be off.
		waitFor(() -> lv.getAdapter().getCount() - 3 == 25);
		assertFalse(canLoadMore(lv));

		// pulling down shows the first page again, and the next one can still be pulled
		Field pull = XListView.class.getDeclaredField("mListViewListener");
		// The listener field is private, so it is read by reflection and onRefresh is called
		// directly.
		pull.setAccessible(true);
		((XListView.IXListViewListener) pull.get(lv)).onRefresh();
		// The refresh replaces the 25 rows with the first 20 and turns pull-load back on.
		waitFor(() -> lv.getAdapter().getCount() - 3 == 20);
		assertTrue(canLoadMore(lv));

		lv.performItemClick(null, 1, 0); // the header's blank part
		assertNull(nextStarted());
		// Position 2 is the first comment row, so CommentPosition is 0.
		lv.performItemClick(null, 2, 0);
		assertEquals(0, waitForStart(CommentDetailActivity.class).getIntExtra("CommentPosition", -1));
	}

	@Test
	public void aFollowElsewhereBeforeTheAuthorLoadsLeavesTheCentreAlone() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CommunityCenterActivity.class)
				.putExtra("authorId", "999").putExtra("novelId", "1001");
		// Author id 999 is sent with a follow broadcast after a 300 ms pause, and the activity
		// must stay open.
		CommunityCenterActivity a = launch(CommunityCenterActivity.class, in);
		settle(300);
		BroadcastComm.sendAttentionBroadCast(a, "999", "single");
		settle(50);
		assertFalse(a.isFinishing());
	}

	@Test
	public void postingNeedsSignInAndText() throws Exception {
		final CommunityCenterActivity a = community();
		EditText edit = (EditText) a.findViewById(R.id.editComment);
		// Without sign-in, sending shows a toast and starts LoginActivity.
		a.findViewById(R.id.tvSendComment).performClick();
		assertEquals("请先登录", toast());
		waitForStart(LoginActivity.class);

		signIn("reader01");
		// Text of only spaces is refused with a toast, and nothing reaches the store.
		edit.setText("   ");
		a.findViewById(R.id.tvSendComment).performClick();
		assertEquals("评论不能为空!", toast());
		assertTrue(server.store.comments.isEmpty());

		shadowOf(a).setCurrentFocus(edit); // the user taps into the box
		edit.setText("第一条评论");
		a.findViewById(R.id.tvSendComment).performClick();
		waitFor(() -> texts(a.findViewById(R.id.lvComment)).contains("第一条评论"));
		assertEquals("reader01", server.store.comments.get(0).username);
		// After a post, the label uses full-width parentheses, unlike the half-width ones on first
		// load. The box is cleared.
		assertEquals("书友互动（1）", text(a, R.id.tvUserCommentCount));
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void firstVisitAsksForANickname() throws Exception {
		// A user created just now and signed in sees firstView on the first visit.
		Store.User u = server.store.newUser("reader09");
		signIn("reader09");
		CommunityCenterActivity a = community();
		View first = a.findViewById(R.id.firstView);
		assertEquals(View.VISIBLE, first.getVisibility());
		first.performClick();
		// The click opens a dialog, fetched here as the latest one shown.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("为方便书友们认识你请修改昵称", ((TextView) d.findViewById(R.id.hint)).getText().toString());
		((EditText) d.findViewById(R.id.tvHintMessage)).setText("小麦");
		d.findViewById(R.id.btOK).performClick();
		// The nickname typed in the dialog must reach the store's user object.
		waitFor(() -> "小麦".equals(u.nickname));
		// A fresh community() launch no longer shows firstView.
		assertEquals(View.GONE, community().findViewById(R.id.firstView).getVisibility());
	}

	@Test
	public void aUserLikesACommentOnce() throws Exception {
		Store.Comment c = comment("reader02", "1001", "写得真好");
		signIn("reader01");
		final XListView lv = (XListView) community().findViewById(R.id.lvComment);
		// There is only one comment, so this is its like counter. Liking adds reader01 to likers
		// and records a remind of type good to reader02, the comment's writer.
		lv.findViewById(R.id.tvPraiseNum).performClick();
		waitFor(() -> "1".equals(((TextView) lv.findViewById(R.id.tvPraiseNum)).getText().toString()));
		assertTrue(c.likers.contains("reader01"));
		assertEquals("good", server.store.reminds.get(0).func_type);
		assertEquals("reader02", server.store.reminds.get(0).username);

		// A second like is refused with a toast, so likers stays at one and the label at 1.
		lv.findViewById(R.id.tvPraiseNum).performClick();
		waitFor(() -> "您已经赞过了".equals(toast()));
		assertEquals(1, c.likers.size());
		assertEquals("1", ((TextView) lv.findViewById(R.id.tvPraiseNum)).getText().toString());
	}
}
