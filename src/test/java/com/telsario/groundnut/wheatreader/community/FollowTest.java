/*
 * Checks following author01, author id 102, from CommunityCenterActivity and from
 * WriterDetailActivity, with the store's following set and both pages' fan counts kept in step.
 * The second test leaves the community open while following on the writer page. It then waits for
 * the community's button to change as well, so it depends on that page reacting to a follow made
 * elsewhere.
 */
package com.telsario.groundnut.wheatreader.community;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.CommunityCenterActivity;
import com.telsario.groundnut.wheatreader.activity.WriterDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Following an author from the community and from the writer's page (https), counted both ways. */
public class FollowTest extends CommunityTestBase {

	@Test
	public void followAndUnfollowInTheCommunity() throws Exception {
		signIn("reader01");
		final CommunityCenterActivity a = community();
		assertEquals("关注", text(a, R.id.tvAttention));
		a.findViewById(R.id.tvAttention).performClick();
		// The button label and the fan count are awaited together after each click.
		waitFor(() -> text(a, R.id.tvAttention).equals("取消关注") && text(a, R.id.tvFansCount).equals("粉丝：1"));
		assertTrue(server.store.following("reader01").contains("author01"));
		a.findViewById(R.id.tvAttention).performClick();
		waitFor(() -> text(a, R.id.tvAttention).equals("关注") && text(a, R.id.tvFansCount).equals("粉丝：0"));
		assertFalse(server.store.following("reader01").contains("author01"));

		server.store.following("reader01").add("author01"); // followed meanwhile from another device
		// The page still shows the follow label, so the click follows again. The server refuses
		// with a toast, and the count stays at 0.
		a.findViewById(R.id.tvAttention).performClick();
		waitFor(() -> "关注失败,已经关注过了".equals(toast()));
		assertEquals("粉丝：0", text(a, R.id.tvFansCount));
	}

	@Test
	public void followOnTheWriterPageKeepsTheCommunityInStep() throws Exception {
		signIn("reader01");
		final CommunityCenterActivity a = community();
		// Tapping the cover opens the author's writer page.
		a.findViewById(R.id.ivCover).performClick();
		final WriterDetailActivity w = launch(WriterDetailActivity.class, waitForStart(WriterDetailActivity.class));
		waitFor(() -> w.findViewById(R.id.bt_attention).isEnabled() && text(w, R.id.PersonalLoginName).equals("南山客"));
		assertEquals("关注他", text(w, R.id.bt_attention));
		w.findViewById(R.id.bt_attention).performClick(); // sent over https
		waitFor(() -> text(w, R.id.bt_attention).equals("已关注") && text(w, R.id.tv_fanscount).equals("1"));
		assertTrue(server.store.following("reader01").contains("author01"));
		// The community's label changes without the community being reopened.
		waitFor(() -> text(a, R.id.tvAttention).equals("取消关注"));

		// Author id 101 is the signed-in reader's own page. It shows following 1 and fans 0, and
		// the follow button is gone.
		final WriterDetailActivity me = launch(WriterDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WriterDetailActivity.class).putExtra("authorId", "101"));
		waitFor(() -> text(me, R.id.tv_attention).equals("1") && text(me, R.id.tv_fanscount).equals("0"));
		assertEquals(View.GONE, me.findViewById(R.id.bt_attention).getVisibility());

		w.findViewById(R.id.bt_attention).performClick();
		// Unfollowing on the writer page goes through a confirmation dialog, and its OK button
		// performs it.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确认取消关注？", ((TextView) confirm.findViewById(R.id.tvHintMessage)).getText().toString());
		confirm.findViewById(R.id.btOK).performClick();
		waitFor(() -> text(w, R.id.bt_attention).equals("关注他") && text(w, R.id.tv_fanscount).equals("0"));
		assertFalse(server.store.following("reader01").contains("author01"));
	}
}
