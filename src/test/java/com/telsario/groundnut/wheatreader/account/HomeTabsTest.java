/*
 * Clicks Home's five bottom tabs in turn. After each click, the fragment manager's tags show that
 * the fragment is added, shown and has a view, while the one before it is hidden.
 */
package com.telsario.groundnut.wheatreader.account;

import android.support.v4.app.Fragment;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.groundnut.wheatreader.fragment.BooksFragment;
import com.telsario.groundnut.wheatreader.fragment.ChoicenessFragment;
import com.telsario.groundnut.wheatreader.fragment.CommunityFragment1;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;
import com.telsario.groundnut.wheatreader.fragment.SearchBookFragment;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Home's bottom tabs: each shows its fragment, made once and shown again later. */
public class HomeTabsTest extends AccountTestBase {

	@Test
	public void eachTabShowsItsFragment() throws Exception {
		HomeActivity home = home();
		// The two arrays are parallel, so tabs[i] must bring up the fragment tagged tags[i].
		// Ending on Books lets the last checks compare against the fragment that existed at
		// launch.
		int[] tabs = { R.id.rbChoiceness, R.id.rbCommunity, R.id.rbSearch, R.id.rbMe, R.id.rbBooks };
		String[] tags = { ChoicenessFragment.TAG, CommunityFragment1.TAG, SearchBookFragment.TAG, MineFragment.TAG, BooksFragment.TAG };
		Fragment before = home.getSupportFragmentManager().findFragmentByTag(BooksFragment.TAG);
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			// The 50 ms settle lets the fragment transaction from the click run before the manager
			// is queried.
			settle(50);
			Fragment shown = home.getSupportFragmentManager().findFragmentByTag(tags[i]);
			assertTrue(tags[i], shown.isAdded() && !shown.isHidden() && shown.getView() != null);
			if (i > 0) assertTrue(home.getSupportFragmentManager().findFragmentByTag(tags[i - 1]).isHidden());
		}
		// assertSame shows that Books was shown again rather than recreated after the other four
		// tabs.
		assertSame(before, home.getSupportFragmentManager().findFragmentByTag(BooksFragment.TAG));
		assertFalse(before.isHidden());
	}
}
