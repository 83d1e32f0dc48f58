/*
 * Opens the community tab of HomeActivity with one tip seeded in the store. It checks the hot
 * communities list and the tippers' ranking. It also checks the links to a community page, a
 * writer page, the reward list and the full hot list. The tab's two ListViews are found with
 * lists(), which walks the view tree depth-first, so index 0 is taken as the hot list and index 1
 * as the tippers.
 */
package com.telsario.groundnut.wheatreader.community;

import android.content.Intent;
import android.widget.ListView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.CommunityCenterActivity;
import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.groundnut.wheatreader.activity.HotCommunityActivity;
import com.telsario.groundnut.wheatreader.activity.RewardListActivity;
import com.telsario.groundnut.wheatreader.activity.WriterDetailActivity;
import com.telsario.groundnut.wheatreader.fragment.CommunityFragment1;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The community tab: hot communities, the tippers' ranking, and the full list of hot communities. */
public class CommunityTabTest extends CommunityTestBase {

	@Test
	public void tabListsHotCommunitiesAndTippers() throws Exception {
		// A single tip of 50 from reader02 on 1001 gives the ranking its one row, shown with that
		// fee.
		Store.Tip t = new Store.Tip();
		t.username = "reader02";
		t.novelid = "1001";
		t.authorname = "author01";
		t.fee = 50;
		server.store.tips.add(t);
		HomeActivity home = launch(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		home.findViewById(R.id.rbCommunity).performClick();
		settle(50);
		final CommunityFragment1 tab = (CommunityFragment1) home.getSupportFragmentManager().findFragmentByTag(CommunityFragment1.TAG);
		waitFor(() -> texts(tab.getView()).contains("麦田里的风") && texts(tab.getView()).contains("50米粒"));
		assertTrue(texts(tab.getView()).containsAll(java.util.Arrays.asList("长安旧梦", "星海彼岸", "reader02")));
		ListView hot = lists(tab.getView()).get(0), tippers = lists(tab.getView()).get(1);

		// Position 1 of the hot list opens the community with authorId 102 and novelId 1001.
		hot.performItemClick(null, 1, 0);
		Intent open = waitForStart(CommunityCenterActivity.class);
		assertEquals("102", open.getStringExtra("authorId"));
		assertEquals("1001", open.getStringExtra("novelId"));
		// The reward radio is clicked before the tipper row. The row must open
		// WriterDetailActivity with authorId 104.
		home.findViewById(R.id.rbReward).performClick();
		tippers.performItemClick(null, 1, 0);
		assertEquals("104", waitForStart(WriterDetailActivity.class).getStringExtra("authorId"));
		tab.getView().findViewById(R.id.rlReward).performClick();
		waitForStart(RewardListActivity.class);

		tab.getView().findViewById(R.id.rlHot).performClick();
		// The recorded intent is launched so the full list can be read, and six hot communities
		// are expected.
		final HotCommunityActivity all = launch(HotCommunityActivity.class, waitForStart(HotCommunityActivity.class));
		waitFor(() -> ((ListView) all.findViewById(R.id.xlist)).getAdapter().getCount() == 6);
		assertTrue(texts(all.findViewById(R.id.xlist)).contains("麦田里的风"));
		((ListView) all.findViewById(R.id.xlist)).performItemClick(null, 4, 0);
		assertEquals("1004", waitForStart(CommunityCenterActivity.class).getStringExtra("novelId"));
	}

	/**
	 * A view is added before its children are searched, so the lists come back in depth-first
	 * order. A ListView is also a ViewGroup, so its children are searched too.
	 */
	private static java.util.List<ListView> lists(android.view.View v) {
		java.util.List<ListView> out = new java.util.ArrayList<ListView>();
		if (v instanceof ListView) out.add((ListView) v);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(lists(((android.view.ViewGroup) v).getChildAt(i)));
		return out;
	}
}
