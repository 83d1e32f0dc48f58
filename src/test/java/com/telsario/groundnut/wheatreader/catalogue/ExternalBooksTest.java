/*
 * Starts screens from a bare Activity through their static launch methods, then launches each
 * screen from the intent that call produced. A PegasusBookdetail saved in PegasusBookRecordDao is
 * listed by PegasusBookListActivity, and clicking it shows its detail URL in a toast.
 * SearchResultActivity loads a read URL into its WebView. ImagePagerActivity receives three
 * FileInfo entries and a start index, and its indicator shows the position and count.
 */
package com.telsario.groundnut.wheatreader.catalogue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.ImagePagerActivity;
import com.telsario.groundnut.wheatreader.activity.PegasusBookListActivity;
import com.telsario.groundnut.wheatreader.activity.SearchResultActivity;
import com.telsario.groundnut.wheatreader.bean.FileInfo;
import com.telsario.groundnut.wheatreader.bean.PegasusBookdetail;
import com.telsario.groundnut.wheatreader.dao.PegasusBookRecordDao;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens started only through their own launch methods: outside-source books, a book's web page, comment pictures. */
public class ExternalBooksTest extends CatalogueTestBase {

	/**
	 * A plain Activity after setup, used as the context for the launch methods and the DAO.
	 */
	private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void outsideBooksListedAndTheirPageOpensInTheWebView() throws Exception {
		PegasusBookdetail b = new PegasusBookdetail();
		b.id = "p1";
		b.title = "远方来客";
		b.author = "佚名";
		b.detailUrl = "http://books.example/p1";
		b.readUrl = "http://books.example/p1/read";
		b.latest_chapter.cname = "第十章 归来";
		PegasusBookRecordDao.getInstance(caller).insertOrUpdateBook(b);

		PegasusBookListActivity.LauncherActivity(caller);
		PegasusBookListActivity list = launch(PegasusBookListActivity.class, waitForStart(PegasusBookListActivity.class));
		ListView lv = (ListView) list.findViewById(R.id.list);
		frame();
		assertTrue(texts(lv).containsAll(Arrays.asList("远方来客", "佚名", "第十章 归来")));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals("详情地址：http://books.example/p1", toast());

		SearchResultActivity.LauncherActivity(caller, "", b.readUrl, b.id);
		SearchResultActivity page = launch(SearchResultActivity.class, waitForStart(SearchResultActivity.class));
		// The WebView's last loaded URL is the read URL that was passed as the second argument.
		assertEquals(b.readUrl, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void commentPicturesPagedFromTheTappedOne() throws Exception {
		List<FileInfo> files = new ArrayList<FileInfo>();
		for (String name : new String[] { "book.png", "cover.png", "head.png" }) {
			FileInfo f = new FileInfo();
			f.fileurl = StubServer.fileUrl(name);
			files.add(f);
		}
		// Index 1 opens on the second picture, and the indicator counts from 1, so it reads "2/3".
		ImagePagerActivity.LuanchActivity(caller, files, 1);
		ImagePagerActivity a = launch(ImagePagerActivity.class, waitForStart(ImagePagerActivity.class));
		final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", text(a, R.id.indicator));
		// the pictures come from the server, and their spinners go
		waitFor(() -> loadingGone(pager));
		pager.setCurrentItem(2);
		assertEquals("3/3", text(a, R.id.indicator));
	}

	/**
	 * Returns true only when the pager has at least one page and every page has its loading view
	 * hidden and a non-null drawable; a pager with no pages counts as not loaded.
	 */
	private static boolean loadingGone(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.findViewById(R.id.loading).getVisibility() == View.VISIBLE
					|| ((ImageView) page.findViewById(R.id.image)).getDrawable() == null) return false;
		}
		return pager.getChildCount() > 0;
	}
}
