/*
 * Opens Home's rbChoiceness tab, finds ChoicenessFragment by its TAG, and waits until its view
 * tree shows each section name along with a book from each. Then it checks the banner pager's page
 * count, picks up a section renamed in the server store by calling onRefresh directly, and opens
 * BookDetailActivity from the first rlChild found. The tall qualifier keeps every section laid
 * out, so texts() can see them all.
 */
package com.telsario.groundnut.wheatreader.catalogue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.BookDetailActivity;
import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.groundnut.wheatreader.fragment.ChoicenessFragment;
import com.telsario.pzlibrary.widget.ImageIndicatorView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The 精选 tab: a row per section of class 54 with its books, the banner, pull to refresh, a book opens its page. */
@Config(qualifiers = "w360dp-h1600dp")
public class ChoicenessTest extends CatalogueTestBase {

	@Test
	public void sectionsShowTheirBooksAndRefreshAndOpenABook() throws Exception {
		HomeActivity home = launch(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		home.findViewById(R.id.rbChoiceness).performClick();
		settle(50);
		final ChoicenessFragment f = (ChoicenessFragment) home.getSupportFragmentManager().findFragmentByTag(ChoicenessFragment.TAG);
		waitFor(() -> texts(f.getView()).containsAll(Arrays.asList("麦子首页推荐", "一个关于麦田与远方的故事。", "现代言情",
				"小城春秋", "古代言情", "长安旧梦", "幻想言情", "星海彼岸")));
		ImageIndicatorView banner = (ImageIndicatorView) f.getView().findViewById(R.id.vpChoiceness);
		// The banner's inner ViewPager holds 2 pages.
		assertEquals(2, ((android.support.v4.view.ViewPager) banner.findViewById(R.id.view_pager)).getAdapter().getCount());

		// the server's sections change; pulling down shows them
		server.store.classes.get(0).name = "本周新推荐";
		// onRefresh is called directly in place of a pull gesture and fetches the sections again.
		f.onRefresh();
		waitFor(() -> texts(f.getView()).contains("本周新推荐"));

		View book = find(f.getView(), R.id.rlChild);
		book.performClick();
		Intent opened = waitForStart(BookDetailActivity.class);
		// The opened "bid" must be a book the store knows.
		assertTrue(server.store.book(opened.getStringExtra("bid")) != null);
	}

	/**
	 * Depth-first search: returns v if it has the id, otherwise the first match among its children
	 * in order, or null if none.
	 */
	static View find(View v, int id) {
		if (v.getId() == id) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), id);
				if (found != null) return found;
			}
		return null;
	}
}
