/*
 * Buys one chapter from the reader and one whole book from its detail page, adds ten more bought
 * chapters straight into the store, then opens the subscriptions screen from the me tab and pages
 * through chapters and books. Purchases are kept in the server's bought set as the book id and
 * chapter code, or the book id and a star for a whole book.
 */
package com.telsario.groundnut.wheatreader.money;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.NovelReadOnlineActivity;
import com.telsario.groundnut.wheatreader.activity.SubscriberActivity;
import com.telsario.pzlibrary.widget.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import stub.Reading;
import stub.Store;

import static org.junit.Assert.assertEquals;

/** My subscriptions: the chapters and the whole books the user bought, newest first, page by page. */
public class SubscriberTest extends MoneyTestBase {

	@Test
	public void showsTheChaptersAndBooksBoughtByPage() throws Exception {
		signIn("reader01");
		Set<String> bought = server.store.bought.computeIfAbsent("reader01", k -> new LinkedHashSet<String>());
		// Chapters with codes 5 to 14 are named 第6章 to 第15章, one past their code, and are keyed as
		// 1002/5 to 1002/14.
		for (int i = 5; i < 15; i++) { // ten more chapters of 长安旧梦, bought earlier
			Store.Chapter ch = new Store.Chapter();
			ch.id = "90" + i;
			ch.code = "" + i;
			ch.name = "第" + (i + 1) + "章";
			server.store.book("1002").chapters.add(ch);
			bought.add("1002/" + i);
		}
		Reading.Mark at = new Reading.Mark();
		at.chaptercode = "3";
		// The reading mark puts the reader at chapter code 3 of book 1001, so ordering the chapter
		// there buys 1001/3.
		Reading.running.marks.computeIfAbsent("reader01", k -> new LinkedHashMap<String, Reading.Mark>()).put("1001", at);
		NovelReadOnlineActivity r = read("1001");
		r.findViewById(R.id.tvOrderChapter).performClick();
		waitFor(() -> bought.contains("1001/3"));
		detail("1003").findViewById(R.id.tvOrderAll).performClick();
		// Ordering the whole book needs the confirm button of the dialog that the order opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOrder).performClick();
		waitFor(() -> bought.contains("1003/*"));

		meTab().findViewById(R.id.rl_subscriber).performClick();
		SubscriberActivity s = opened(SubscriberActivity.class);
		XListView chapters = (XListView) s.findViewById(R.id.fanslist);
		XListView books = (XListView) s.findViewById(R.id.attentionslist);
		// Eleven chapters are bought: ten on the first page with a header and footer make 12, with
		// the newest, 1001 code 3, at row 1; after loading more, the oldest, 1002 code 5, is row
		// 11, just before the all-loaded footer.
		waitFor(() -> chapters.getAdapter().getCount() == 12);
		assertEquals("麦田里的风 第4章 山门|南山客", rows(chapters).get(1));
		loadMore(chapters);
		waitFor(() -> chapters.getAdapter().getCount() == 13);
		assertEquals("长安旧梦 第6章|林间月", rows(chapters).get(11));
		assertEquals("已加载全部", rows(chapters).get(12));

		s.findViewById(R.id.tv_addmoney).performClick();
		// One whole book was bought, so three rows are the book between a header and a footer.
		waitFor(() -> books.getAdapter().getCount() == 3);
		assertEquals("星海彼岸|南山客", rows(books).get(1));
	}
}
