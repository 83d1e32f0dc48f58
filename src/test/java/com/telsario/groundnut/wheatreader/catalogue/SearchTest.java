/*
 * Exercises the search tab of HomeActivity and the SearchActivity results page against the stub
 * server's hot words and books. searchTab opens the home screen, switches to the search tab and
 * returns the SearchBookFragment's root view, which each test then drives. words reads the labels
 * currently shown in the keyword flow so they can be compared with server.store.hotwords. Starting
 * a search is observed as a recorded intent for SearchActivity, and results are checked by
 * launching that activity with the recorded intent.
 */
package com.telsario.groundnut.wheatreader.catalogue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.BookDetailActivity;
import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.groundnut.wheatreader.activity.SearchActivity;
import com.telsario.groundnut.wheatreader.fragment.SearchBookFragment;
import com.telsario.groundnut.wheatreader.widget.KeywordsFlow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 搜一搜: hot words and another batch, a search typed or tapped, its results, none found, a blank keyword. */
public class SearchTest extends CatalogueTestBase {

	/**
	 * Each call launches a fresh HomeActivity. The fragment lookup by TAG depends on the tab click
	 * and the pause having attached the fragment; otherwise getView() would be called on null.
	 */
	private View searchTab() throws Exception {
		HomeActivity home = launch(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		home.findViewById(R.id.rbSearch).performClick();
		settle(50);
		return home.getSupportFragmentManager().findFragmentByTag(SearchBookFragment.TAG).getView();
	}

	/**
	 * Casts every child of the flow to TextView, so any other child type would throw
	 * ClassCastException.
	 */
	private static List<String> words(KeywordsFlow flow) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < flow.getChildCount(); i++) out.add(((TextView) flow.getChildAt(i)).getText().toString());
		return out;
	}

	@Test
	public void hotWordsShowAndChangeBatch() throws Exception {
		View tab = searchTab();
		final KeywordsFlow flow = (KeywordsFlow) tab.findViewById(R.id.SearchKey);
		// Only membership in the store's hot words is asserted, so which six words appear and in
		// what order is left open.
		waitFor(() -> flow.getChildCount() == 6);
		assertTrue(server.store.hotwords.containsAll(words(flow)));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.bt_change).getVisibility());

		// The first child is kept so that assertNotSame can show the views were replaced after the
		// change click. The words themselves may still repeat.
		View first = flow.getChildAt(0);
		tab.findViewById(R.id.bt_change).performClick();
		settle(50);
		assertEquals(6, flow.getChildCount());
		assertNotSame(first, flow.getChildAt(0));
		assertTrue(server.store.hotwords.containsAll(words(flow)));
	}

	@Test
	public void typedSearchListsHitsThatOpenTheirPage() throws Exception {
		View tab = searchTab();
		EditText edit = (EditText) tab.findViewById(R.id.SearchEditText);
		edit.setText("星海");
		// Calling onEditorAction with IME_ACTION_SEARCH simulates the keyboard's search key. The
		// typed text must travel in the keyword extra.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent results = waitForStart(SearchActivity.class);
		assertEquals("星海", results.getStringExtra("keyword"));

		// Under Robolectric, startActivity only records the intent, so the test launches
		// SearchActivity itself with it.
		final SearchActivity a = launch(SearchActivity.class, results);
		final ListView list = (ListView) a.findViewById(R.id.searchList);
		waitFor(() -> list.getAdapter().getCount() == 1);
		settle(50);
		assertTrue(texts(list).contains("星海彼岸"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The single hit's row opens the detail page with book id 1003 as bid.
		assertEquals("1003", waitForStart(BookDetailActivity.class).getStringExtra("bid"));
	}

	@Test
	public void tappedWordSearchesAndNoneFoundAndBlankIgnored() throws Exception {
		View tab = searchTab();
		final KeywordsFlow flow = (KeywordsFlow) tab.findViewById(R.id.SearchKey);
		waitFor(() -> flow.getChildCount() == 6);
		TextView word = (TextView) flow.getChildAt(0);
		// Tapping a hot word both starts a search with it and copies it into the edit box.
		word.performClick();
		assertEquals(word.getText().toString(), waitForStart(SearchActivity.class).getStringExtra("keyword"));
		assertEquals(word.getText().toString(), ((EditText) tab.findViewById(R.id.SearchEditText)).getText().toString());

		// a blank keyword sends nothing
		((EditText) tab.findViewById(R.id.SearchEditText)).setText("   ");
		// The box holds only spaces. After the icon click and a 300 ms pause, nextStarted must be
		// null, meaning no search was started.
		tab.findViewById(R.id.iv_search).performClick();
		settle(300);
		assertNull(nextStarted());

		// A keyword with no match in the store shows llSearchno and leaves the list adapter empty.
		Intent none = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("keyword", "没有这本书");
		final SearchActivity a = launch(SearchActivity.class, none);
		waitFor(() -> a.findViewById(R.id.llSearchno).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) a.findViewById(R.id.searchList)).getAdapter().getCount());
	}
}
