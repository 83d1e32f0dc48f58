package com.telsario.groundnut.wheatreader.reading;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.AppTestBase;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.BookShellActivity;
import com.telsario.groundnut.wheatreader.activity.NovelReadOnlineActivity;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.utils.CommonUtils;
import com.telsario.pzlibrary.data.BaseData;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stub.Reading;
import stub.Store;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the reading tests: a signed-in user, the reader opened from the shelf, the lines of its page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring, so a chapter spans several pages
abstract class ReadingTestBase extends AppTestBase {

	/** The chapter cache outlives a test (its folder is fixed when the app's classes load). */
	@Before
	public void clearChapterCache() {
		delete(new File(CommonUtils.NOVEL_CACHEPATH));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}

	/** Every toast shown so far, oldest first. */
	protected static List<String> toasts() {
		List<String> out = new java.util.ArrayList<String>();
		for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			out.add(((TextView) t.getView().findViewById(R.id.tvToastMsg)).getText().toString());
		return out;
	}

	protected static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The signed-in user's shelf screen, once its grid shows the titles. */
	protected static BookShellActivity shelf(String... titles) throws Exception {
		BookShellActivity s = launch(BookShellActivity.class, new Intent());
		waitFor(() -> texts(s.findViewById(R.id.gridview)).containsAll(Arrays.asList(titles)));
		return s;
	}

	/** Puts the book on the user's shelf and opens it in the reader by a tap on its cover. */
	protected NovelReadOnlineActivity openFromShelf(String bid) throws Exception {
		if (!server.store.shelf(ChatReaderApplication.userInfo.username).contains(bid))
			server.store.shelf(ChatReaderApplication.userInfo.username).add(bid);
		AdapterView<?> grid = (AdapterView<?>) shelf(server.store.book(bid).title).findViewById(R.id.gridview);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (texts(grid.getChildAt(i)).contains(server.store.book(bid).title))
				grid.getChildAt(i).findViewById(R.id.rlBookItem).performClick();
		}
		return reader(waitForStart(NovelReadOnlineActivity.class));
	}

	/** The reader the intent opens, once it shows a chapter's pages. */
	protected static NovelReadOnlineActivity reader(Intent intent) throws Exception {
		NovelReadOnlineActivity r = launch(NovelReadOnlineActivity.class, intent);
		waitFor(() -> pages(r) > 0);
		return r;
	}

	protected static int pages(NovelReadOnlineActivity r) {
		ViewPager vp = (ViewPager) r.findViewById(R.id.vp);
		return vp.getAdapter() == null ? 0 : vp.getAdapter().getCount();
	}

	protected static int page(NovelReadOnlineActivity r) {
		return ((ViewPager) r.findViewById(R.id.vp)).getCurrentItem();
	}

	/** The lines the reader's current page draws. */
	@SuppressWarnings("unchecked")
	protected static List<String> lines(NovelReadOnlineActivity r) throws Exception {
		return (List<String>) field(pageView(r), "mTexts");
	}

	/** Whether the reader's page starts with the paragraph (e.g. "第2章的第1段"). */
	protected static boolean showing(NovelReadOnlineActivity r, String paragraph) throws Exception {
		return pages(r) > 0 && lines(r).get(0).contains(paragraph);
	}

	private static View pageView(NovelReadOnlineActivity r) throws Exception {
		return ((List<View>) field(((ViewPager) r.findViewById(R.id.vp)).getAdapter(), "mPages")).get(page(r));
	}

	/** A tap on the page at the left (-1), middle (0) or right (1) third of the screen. */
	protected static void tap(NovelReadOnlineActivity r, int third) throws Exception {
		r.mX = BaseData.ScreenWidth / 2 + third * BaseData.ScreenWidth / 3;
		pageView(r).performClick();
		animate(r);
	}

	/** Runs the page turn's scroll to its end, as drawing frames would (nothing draws here, and the clock moves only when told). */
	protected static void animate(NovelReadOnlineActivity r) throws Exception {
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			r.findViewById(R.id.vp).computeScroll();
		}
		settle(100);
	}

	/** The place the server keeps as read last in the book, as if read there on another phone. */
	protected static void readAt(String username, String bid, String chaptercode) {
		Reading.Mark m = new Reading.Mark();
		m.chaptercode = chaptercode;
		Reading.running.marks.computeIfAbsent(username, k -> new java.util.LinkedHashMap<String, Reading.Mark>()).put(bid, m);
	}

	protected static Reading.Mark mark(String username, String bid) {
		return Reading.running.marks.containsKey(username) ? Reading.running.marks.get(username).get(bid) : null;
	}
}
