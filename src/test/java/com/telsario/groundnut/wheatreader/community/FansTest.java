/*
 * Checks the fans and followings lists for two cases. One is another user's, opened from
 * WriterDetailActivity into WriterFansActivity. The other is the signed-in user's own, opened from
 * the Me tab into FansActivity. Follow relations are written into server.store before sign-in, and
 * row buttons are found by display name through toggle(). Each follow or unfollow is checked both
 * in the store and on the page, including the other list on the same page.
 */
package com.telsario.groundnut.wheatreader.community;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.FansActivity;
import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.groundnut.wheatreader.activity.WriterDetailActivity;
import com.telsario.groundnut.wheatreader.activity.WriterFansActivity;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Fans and followings: another user's (from their page) and my own (from the Me tab), follow state in step. */
public class FansTest extends CommunityTestBase {

	/** The first row of the list whose name is the given one: its follow toggle. */
	private static TextView toggle(ListView lv, String name) {
		// Only rows the ListView currently holds as children are scanned, so a name off screen
		// gives null. Rows without tv_name are skipped.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			TextView n = (TextView) row.findViewById(R.id.tv_name);
			if (n != null && n.getText().toString().equals(name)) return (TextView) row.findViewById(R.id.tv_attentions);
		}
		return null;
	}

	@Test
	public void anotherUsersFansAndFollowings() throws Exception {
		// reader01 and reader02 both follow author01, and author01 follows reader02. That gives
		// the author's page 2 fans and 1 following.
		server.store.following("reader01").add("author01");
		server.store.following("reader02").add("author01");
		server.store.following("author01").add("reader02");
		signIn("reader01");
		final WriterDetailActivity w = launch(WriterDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WriterDetailActivity.class).putExtra("authorId", "102"));
		waitFor(() -> w.findViewById(R.id.ll_fans).isEnabled() && text(w, R.id.tv_fanscount).equals("2"));
		w.findViewById(R.id.ll_fans).performClick();
		final WriterFansActivity f = launch(WriterFansActivity.class, waitForStart(WriterFansActivity.class));
		final ListView fans = (ListView) f.findViewById(R.id.fanslist), follows = (ListView) f.findViewById(R.id.attentionslist);
		// Counts and both rows are awaited together, since toggle returns null until the rows
		// exist.
		waitFor(() -> text(f, R.id.fans_counts).equals("(2)") && text(f, R.id.attentions_counts).equals("(1)")
				&& toggle(fans, "书虫小米") != null && toggle(follows, "书虫小米") != null);
		// The signed-in reader's own row hides its button. reader02's row offers a follow, because
		// reader01 does not follow reader02 yet.
		assertEquals(View.INVISIBLE, toggle(fans, "麦田读者").getVisibility());
		assertEquals("加关注", toggle(fans, "书虫小米").getText().toString());

		// Following from the fans list must add reader02 to reader01's set. After a short pause,
		// the same person's row in the followings list shows followed.
		toggle(fans, "书虫小米").performClick();
		waitFor(() -> "关注成功".equals(toast()));
		assertTrue(server.store.following("reader01").contains("reader02"));
		settle(50);
		assertEquals("已关注", toggle(follows, "书虫小米").getText().toString());
		// The fans row at position 1 opens the writer page with authorId 101.
		fans.performItemClick(null, 1, 0);
		assertEquals("101", waitForStart(WriterDetailActivity.class).getStringExtra("authorId"));
	}

	@Test
	public void myFollowingsFromTheMeTab() throws Exception {
		// reader01 follows author01 and is followed by reader02, so the page has one following and
		// one fan.
		server.store.following("reader01").add("author01");
		server.store.following("reader02").add("reader01");
		signIn("reader01");
		HomeActivity home = launch(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		home.findViewById(R.id.rbMe).performClick();
		settle(50);
		Fragment me = home.getSupportFragmentManager().findFragmentByTag(MineFragment.TAG);
		me.getView().findViewById(R.id.ll_attentions).performClick();
		Intent in = waitForStart(FansActivity.class);
		// The Me tab's followings entry starts FansActivity with type 2.
		assertEquals(2, in.getIntExtra("type", 0));
		final FansActivity f = launch(FansActivity.class, in);
		final ListView follows = (ListView) f.findViewById(R.id.attentionslist);
		waitFor(() -> text(f, R.id.attentions_counts).equals("(1)") && toggle(follows, "南山客") != null
				&& texts(f.findViewById(R.id.fanslist)).contains("书虫小米"));
		assertEquals("我的好友", text(f, R.id.tvTitle));

		// Unfollowing from one's own list asks for confirmation first. OK performs it, and the
		// count drops to 0.
		toggle(follows, "南山客").performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btOK).performClick();
		waitFor(() -> text(f, R.id.attentions_counts).equals("(0)"));
		assertFalse(server.store.following("reader01").contains("author01"));
	}
}
