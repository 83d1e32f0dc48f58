/*
 * Opens ChapterListActivity from a book page's chapter button and reads the visible rows through
 * rows(), which adds "+免费" to rows whose ivCharge shows. contents() waits until the adapter holds
 * the book's chapters plus two more items, then lets a frame pass so the rows are laid out. The
 * short screen qualifier keeps only some rows on screen, so tvGo can be seen to jump to the end
 * and back. The tall qualifier on the second test fits every row.
 */
package com.telsario.groundnut.wheatreader.catalogue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.ChapterListActivity;
import com.telsario.groundnut.wheatreader.activity.NovelReadOnlineActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A book's table of contents from its page: every chapter, free ones badged in a paid book, jumps, a chapter opens. */
@Config(qualifiers = "w360dp-h280dp")
public class ChapterListTest extends CatalogueTestBase {

	private ChapterListActivity contents(String bid) throws Exception {
		detail(bid).findViewById(R.id.btnChapter).performClick();
		final ChapterListActivity a = launch(ChapterListActivity.class, waitForStart(ChapterListActivity.class));
		final ListView list = (ListView) a.findViewById(R.id.lvChapters);
		// The adapter holds the chapters plus 2 items without tvChapterName, which rows() skips.
		waitFor(() -> list.getAdapter().getCount() == server.store.book(bid).chapters.size() + 2);
		frame();
		return a;
	}

	/** The shown rows as "name" or "name+badge" when the free badge shows. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tvChapterName);
			// Skips the non-chapter items.
			if (name == null) continue;
			boolean badge = list.getChildAt(i).findViewById(R.id.ivCharge).getVisibility() == View.VISIBLE;
			out.add(name.getText() + (badge ? "+免费" : ""));
		}
		return out;
	}

	@Test
	public void everyChapterListedWithJumpsAndOneOpensTheReader() throws Exception {
		ChapterListActivity a = contents("1001");
		assertEquals("麦田里的风", text(a, R.id.tvBookName));
		ListView list = (ListView) a.findViewById(R.id.lvChapters);
		assertEquals("第1章 初见+免费", rows(list).get(0));

		a.findViewById(R.id.tvGo).performClick();
		frame();
		assertEquals("第6章 新岁", rows(list).get(rows(list).size() - 1));
		// After the jump, the last adapter position is on screen.
		assertEquals(list.getAdapter().getCount() - 1, list.getLastVisiblePosition());
		a.findViewById(R.id.tvGo).performClick();
		frame();
		assertEquals("第1章 初见+免费", rows(list).get(0));

		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent reader = waitForStart(NovelReadOnlineActivity.class);
		assertEquals("1", reader.getStringExtra("currentChapterCode"));
	}

	@Test
	@Config(qualifiers = "w360dp-h1000dp")
	public void freeChaptersBadgedOnlyInPaidBooks() throws Exception {
		// In book 1001 only the first three chapters carry the badge; book 1004 shows none on any
		// chapter.
		assertEquals(java.util.Arrays.asList("第1章 初见+免费", "第2章 雨夜+免费", "第3章 归途+免费", "第4章 山门", "第5章 旧信",
				"第6章 新岁"), rows((ListView) contents("1001").findViewById(R.id.lvChapters)));
		assertEquals(java.util.Arrays.asList("第1章 初见", "第2章 雨夜", "第3章 归途"),
				rows((ListView) contents("1004").findViewById(R.id.lvChapters)));
	}
}
