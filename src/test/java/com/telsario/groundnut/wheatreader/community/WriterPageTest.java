/*
 * Drives a writer's detail page against the test server's store. Comments, a reply and a shelf
 * entry are seeded in the store, the page is opened by author id, and its counts, previews and the
 * full screens behind each row are checked. Every test opens the page through page, which waits
 * until the shelf row is enabled and its count has text, so later checks see loaded data. The
 * second test opens a reader's id and expects the works row hidden and no dynamics.
 */
package com.telsario.groundnut.wheatreader.community;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.BookDetailActivity;
import com.telsario.groundnut.wheatreader.activity.LookIconActivity;
import com.telsario.groundnut.wheatreader.activity.PersonalActivity;
import com.telsario.groundnut.wheatreader.activity.WriterBookShellActivity;
import com.telsario.groundnut.wheatreader.activity.WriterDetailActivity;
import com.telsario.groundnut.wheatreader.activity.WriterDongtaiActivity;
import com.telsario.groundnut.wheatreader.activity.WriterProductActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A writer's page: head, counts, works, dynamics and shelf, and the full lists behind each. */
public class WriterPageTest extends CommunityTestBase {

	/**
	 * Launches the writer page with the id as its authorId extra and returns it only once the
	 * shelf part has loaded.
	 */
	private WriterDetailActivity page(String id) throws Exception {
		final WriterDetailActivity w = launch(WriterDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WriterDetailActivity.class).putExtra("authorId", id));
		// Both conditions are needed: the shelf row turns enabled and its count gets text only
		// after the page's data arrives, and checking earlier would read empty views.
		waitFor(() -> w.findViewById(R.id.rl_collect).isEnabled() && text(w, R.id.tv_collectcount).length() > 0);
		return w;
	}

	@Test
	public void writerPageAndItsFullLists() throws Exception {
		comment("author01", "1001", "谢谢大家支持");
		Store.Comment topic = comment("reader02", "1003", "新书什么时候更新");
		Store.Comment answer = comment("author01", "1003", "下周就更");
		// Makes the author's second comment a reply to the reader's topic; the page's dynamics
		// count below is still expected to be 1, although author01 wrote two comments.
		answer.replyTo = topic.id;
		// Puts book 1002 on author01's shelf, which the page shows as one collected book.
		server.store.shelf("author01").add("1002");
		signIn("reader02");
		final WriterDetailActivity w = page("102");
		// The works and dynamics counts load apart from the shelf count that page waited for, so
		// they need their own wait.
		waitFor(() -> text(w, R.id.tv_productcount).equals("(2本书)") && text(w, R.id.tv_dongtaicount).equals("1条"));
		assertEquals("写故事的人", text(w, R.id.tvIntroduce));
		assertEquals("(1本书)", text(w, R.id.tv_collectcount));
		assertTrue(texts(w.findViewById(R.id.productgrid)).containsAll(java.util.Arrays.asList("麦田里的风", "星海彼岸")));
		assertTrue(texts(w.findViewById(R.id.dongtaiList)).contains("谢谢大家支持"));
		assertTrue(texts(w.findViewById(R.id.collectgrid)).contains("长安旧梦"));

		w.findViewById(R.id.rl_product).performClick();
		final WriterProductActivity works = launch(WriterProductActivity.class, waitForStart(WriterProductActivity.class));
		// Four adapter rows are expected for the writer's two works, and item position 2 is
		// expected to open book 1003.
		waitFor(() -> ((ListView) works.findViewById(R.id.productList)).getAdapter().getCount() == 4);
		assertEquals("南山客的作品", text(works, R.id.tvTitle));
		((ListView) works.findViewById(R.id.productList)).performItemClick(null, 2, 0);
		assertEquals("1003", waitForStart(BookDetailActivity.class).getStringExtra("bid"));

		w.findViewById(R.id.rl_dongtai).performClick();
		final WriterDongtaiActivity dynamics = launch(WriterDongtaiActivity.class, waitForStart(WriterDongtaiActivity.class));
		final ViewPager tabs = (ViewPager) dynamics.findViewById(R.id.dongtaiView);
		// The full dynamics screen lists the reply and the reader's topic as well as the author's
		// own comment, across the pager's pages.
		waitFor(() -> texts(tabs).containsAll(java.util.Arrays.asList("谢谢大家支持", "下周就更", "新书什么时候更新")));

		w.findViewById(R.id.rl_collect).performClick();
		final WriterBookShellActivity shelf = launch(WriterBookShellActivity.class, waitForStart(WriterBookShellActivity.class));
		waitFor(() -> texts(shelf.findViewById(R.id.pull_refresh_grid)).contains("长安旧梦"));
		assertEquals("南山客的收藏", text(shelf, R.id.tvTitle));

		// The head opens the icon viewer, and the more icon opens the personal page with the
		// writer's user name.
		w.findViewById(R.id.PersonalHead).performClick();
		waitForStart(LookIconActivity.class);
		w.findViewById(R.id.ic_writer_more).performClick();
		assertEquals("author01", waitForStart(PersonalActivity.class).getStringExtra("username"));
	}

	@Test
	public void aReadersPageHasNoWorks() throws Exception {
		final WriterDetailActivity w = page("104");
		assertEquals("书虫小米", text(w, R.id.PersonalLoginName));
		assertEquals(View.GONE, w.findViewById(R.id.rl_product).getVisibility());
		// A reader with no comments is expected to show zero dynamics once that count loads.
		waitFor(() -> text(w, R.id.tv_dongtaicount).equals("0条"));
	}
}
