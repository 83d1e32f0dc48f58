/*
 * Runs quick checks on pages reached only through static launchers, the Me tab, or
 * CommunityFragment hosted on its own. These are the two honour lists, the message board and
 * subscriptions. A bare Activity built by Robolectric is the caller for the static
 * LauncherActivity methods. Each recorded intent is then launched so its page can be read.
 */
package com.telsario.groundnut.wheatreader.community;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.CommunityCenterActivity;
import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.groundnut.wheatreader.activity.HonorActivity;
import com.telsario.groundnut.wheatreader.activity.HotCommunityActivity;
import com.telsario.groundnut.wheatreader.activity.SubscriberActivity;
import com.telsario.groundnut.wheatreader.activity.WordsActivity;
import com.telsario.groundnut.wheatreader.activity.WriterHonorActivity;
import com.telsario.groundnut.wheatreader.fragment.CommunityFragment;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The pages nothing else tests: honour walls, the message board, subscriptions, and CommunityFragment. */
public class MorePagesTest extends CommunityTestBase {

	@Test
	public void honourWallsAndMessageBoardOpenByTheirLaunchers() throws Exception {
		// A plain Activity is enough as the caller, and setup() takes it to resumed.
		android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		HonorActivity.LauncherActivity(from);
		HonorActivity honor = launch(HonorActivity.class, waitForStart(HonorActivity.class));
		assertEquals("赏金荣誉", text(honor, R.id.tv_title));
		// The list must show these rank labels and the multiplier text.
		assertTrue(texts(honor.findViewById(R.id.honorList)).containsAll(java.util.Arrays.asList("盟主", "x3", "宗师")));
		honor.findViewById(R.id.iv_back).performClick();
		// The back icon finishes the honour page.
		assertTrue(honor.isFinishing());

		WriterHonorActivity.LauncherActivity(from);
		WriterHonorActivity his = launch(WriterHonorActivity.class, waitForStart(WriterHonorActivity.class));
		assertEquals("他的荣誉", text(his, R.id.tv_title));

		// The 0 is passed through the launcher.
		WordsActivity.LauncherActivity(from, 0);
		WordsActivity words = launch(WordsActivity.class, waitForStart(WordsActivity.class));
		assertEquals("留言板", text(words, R.id.tvTitle));
		// The store has no messages, so removing the 2 rows that are not messages leaves 0.
		assertEquals(0, ((ListView) words.findViewById(R.id.wordsList)).getAdapter().getCount() - 2);
	}

	@Test
	public void subscriptionsFromTheMeTab() throws Exception {
		signIn("reader01");
		HomeActivity home = launch(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		home.findViewById(R.id.rbMe).performClick();
		settle(50);
		home.getSupportFragmentManager().findFragmentByTag(MineFragment.TAG).getView().findViewById(R.id.rl_subscriber).performClick();
		SubscriberActivity s = launch(SubscriberActivity.class, waitForStart(SubscriberActivity.class));
		assertEquals("我的订阅", text(s, R.id.tvTitle));
		assertEquals("章节", text(s, R.id.tv_cost));
		assertEquals("全书", text(s, R.id.tv_addmoney));
		// Tapping the whole-book tab moves the pager to page 1.
		s.findViewById(R.id.tv_addmoney).performClick();
		assertEquals(1, ((ViewPager) s.findViewById(R.id.costView)).getCurrentItem());
	}

	@Test
	public void communityFragmentShowsHotGridAndRanking() throws Exception {
		// A tip by reader01 on 1002 gives the fragment's ranking a row.
		Store.Tip t = new Store.Tip();
		t.username = "reader01";
		t.novelid = "1002";
		t.authorname = "author02";
		t.fee = 30;
		server.store.tips.add(t);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final CommunityFragment f = new CommunityFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// executePendingTransactions runs the commit at once, so f.getView() is not null below.
		host.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> texts(f.getView()).containsAll(java.util.Arrays.asList("小城春秋", "reader01")));
		((GridView) f.getView().findViewById(R.id.gdHot)).performItemClick(null, 1, 0);
		assertEquals("1002", waitForStart(CommunityCenterActivity.class).getStringExtra("novelId"));
		// The hot heading opens the full hot list.
		f.getView().findViewById(R.id.rlHot).performClick();
		waitForStart(HotCommunityActivity.class);
	}
}
