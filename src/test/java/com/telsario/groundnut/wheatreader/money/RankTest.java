/*
 * Seeds tips on the server, opens the overall leaderboard from the community tab, then launches
 * the board again for one book and for one author. ranks waits until the list holds the expected
 * rows plus two, and names drops the first and last adapter rows so only tipper rows are compared.
 */
package com.telsario.groundnut.wheatreader.money;

import android.content.Intent;
import android.widget.ListView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.groundnut.wheatreader.activity.RewardListActivity;
import com.telsario.groundnut.wheatreader.activity.WriterDetailActivity;
import com.telsario.groundnut.wheatreader.fragment.CommunityFragment1;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The tipping leaderboards: everyone, one book, one author, ranked by the tips the server holds. */
public class RankTest extends MoneyTestBase {

	private RewardListActivity ranks(Intent in, final int rows) throws Exception {
		final RewardListActivity a = launch(RewardListActivity.class, in);
		// The two extra rows are the header and footer that names strips off.
		waitFor(() -> ((ListView) a.findViewById(R.id.xlist)).getAdapter().getCount() == rows + 2);
		return a;
	}

	private static List<String> names(RewardListActivity a) {
		List<String> out = rows((ListView) a.findViewById(R.id.xlist));
		return out.subList(1, out.size() - 1);
	}

	@Test
	public void ranksFollowTheTipsAndARowOpensTheTipper() throws Exception {
		signIn("reader01");
		// Totals: reader02 has 50 on 1001 plus 500 on 1003, which is 550, reader01 has 300 and
		// author02 has 100, so the overall order is reader02, reader01, author02, and book 1001
		// alone ranks reader01's 300 above reader02's 50.
		tip("reader01", "1001", "1", 30, 300);
		tip("reader02", "1001", "1", 5, 50);
		tip("reader02", "1003", "5", 1, 500);
		tip("author02", "1002", "2", 2, 100);

		HomeActivity home = launch(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		home.findViewById(R.id.rbCommunity).performClick();
		// Gives the tab switch time to add the community fragment before it is looked up by its
		// tag.
		settle(50);
		CommunityFragment1 tab = (CommunityFragment1) home.getSupportFragmentManager().findFragmentByTag(CommunityFragment1.TAG);
		tab.getView().findViewById(R.id.rlReward).performClick();
		RewardListActivity all = ranks(waitForStart(RewardListActivity.class), 3);
		assertEquals(Arrays.asList("reader02|550米粒", "reader01|爱看书|300米粒", "author02|古风作者|100米粒"), names(all));
		((ListView) all.findViewById(R.id.xlist)).performItemClick(null, 2, 0);
		// Position 2, counting the header row at 0, is the second tipper, reader01, whose page is
		// expected at author id 101.
		assertEquals("101", waitForStart(WriterDetailActivity.class).getStringExtra("authorId"));

		Intent book = new Intent(RuntimeEnvironment.getApplication(), RewardListActivity.class).putExtra("ID", "1001");
		assertEquals(Arrays.asList("reader01|爱看书|300米粒", "reader02|50米粒"), names(ranks(book, 2)));
		Intent author = new Intent(RuntimeEnvironment.getApplication(), RewardListActivity.class).putExtra("Author_ID", "102");
		// Author 102's board leaves out author02's tip on book 1002.
		assertEquals(Arrays.asList("reader02|550米粒", "reader01|爱看书|300米粒"), names(ranks(author, 2)));
	}
}
