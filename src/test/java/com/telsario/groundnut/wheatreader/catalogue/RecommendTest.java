/*
 * Drives the end-of-book screen against the stub server in server.store. Four tips are seeded, and
 * the activity is launched with book id 1001, author id 102 and a title. The test then follows and
 * unfollows the author, swaps the recommended batch, and checks the intents that a tap, a long
 * press and the comment button record.
 */
package com.telsario.groundnut.wheatreader.catalogue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.BookDetailActivity;
import com.telsario.groundnut.wheatreader.activity.CommunityCenterActivity;
import com.telsario.groundnut.wheatreader.activity.NovelReadOnlineActivity;
import com.telsario.groundnut.wheatreader.activity.RecommendActivity;
import com.telsario.groundnut.wheatreader.bean.Recomment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Past the last chapter: the author with follow and unfollow, the top three rewarders, three other books. */
public class RecommendTest extends CatalogueTestBase {

	@Test
	public void authorFollowedAndUnfollowedRewardersAndOtherBooks() throws Exception {
		signIn("reader01");
		// Three tips on 1001 come from three different users, and one more is on 1002, a different
		// book.
		tip("reader01", "1001", "1", 1, 30);
		tip("reader02", "1001", "1", 1, 20);
		tip("author02", "1001", "1", 1, 10);
		tip("reader02", "1002", "1", 1, 99);
		// as the reader opens it past the last chapter
		Intent in = new Intent(RuntimeEnvironment.getApplication(), RecommendActivity.class)
				.putExtra("bid", "1001").putExtra("aid", "102").putExtra("title", "麦田里的风");
		final RecommendActivity a = launch(RecommendActivity.class, in);
		final GridView grid = (GridView) a.findViewById(R.id.gvRecommend);
		// All three loads are required in one condition, so no assertion below runs while any part
		// of the screen is still empty.
		waitFor(() -> "南山客".equals(text(a, R.id.tvName)) && grid.getAdapter().getCount() == 3
				&& ((LinearLayout) a.findViewById(R.id.ll)).getChildCount() == 3);
		assertEquals("粉丝 0", text(a, R.id.tvFans));

		a.findViewById(R.id.btnSee).performClick();
		waitFor(() -> a.findViewById(R.id.btnCancel).getVisibility() == View.VISIBLE);
		// The author behind id 102 appears in the store's following set as author01, and the fan
		// label follows each change.
		assertTrue(server.store.following("reader01").contains("author01"));
		assertEquals("粉丝 1", text(a, R.id.tvFans));
		a.findViewById(R.id.btnCancel).performClick();
		waitFor(() -> a.findViewById(R.id.btnSee).getVisibility() == View.VISIBLE);
		assertFalse(server.store.following("reader01").contains("author01"));
		assertEquals("粉丝 0", text(a, R.id.tvFans));

		assertEquals(View.VISIBLE, a.findViewById(R.id.ivChange).getVisibility());
		// The swap is checked right after the click, with no wait: the grid still holds three
		// books, and the first comes from the store class at index 4.
		a.findViewById(R.id.ivChange).performClick();
		assertEquals(3, grid.getAdapter().getCount());
		Recomment first = (Recomment) grid.getAdapter().getItem(0);
		assertTrue(server.store.classes.get(4).novelids.contains(first.novelid));
		// getChildAt(0) returns null until the grid has laid out rows, so frame() is called before
		// it is used.
		frame();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(first.novelid, waitForStart(NovelReadOnlineActivity.class).getStringExtra("Novelid"));
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		assertEquals(first.novelid, waitForStart(BookDetailActivity.class).getStringExtra("bid"));
		// The comment button opens the community of the launched book, 1001, not of a recommended
		// one.
		a.findViewById(R.id.btnComment).performClick();
		Intent community = waitForStart(CommunityCenterActivity.class);
		assertEquals("1001", community.getStringExtra("novelId"));
	}
}
