package com.telsario.groundnut.wheatreader.money;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.telsario.groundnut.wheatreader.AppTestBase;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.NovelReadOnlineActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.Money;
import stub.Store;

import static org.junit.Assert.fail;

/** Helpers of the money tests: the reader opened from a book's page, rows of a list, the server's money state. */
abstract class MoneyTestBase extends AppTestBase {

	protected Money money() {
		return Money.current();
	}

	protected Store.User serverUser(String username) {
		return server.store.user(username);
	}

	/** Reads the book from its detail page; the reader once it shows pages. */
	protected static NovelReadOnlineActivity read(String bid) throws Exception {
		detail(bid).findViewById(R.id.btnRead).performClick();
		final NovelReadOnlineActivity r = opened(NovelReadOnlineActivity.class);
		waitFor(() -> {
			ViewPager vp = (ViewPager) r.findViewById(R.id.vp);
			return vp.getAdapter() != null && vp.getAdapter().getCount() > 0;
		});
		return r;
	}

	/** Launches the activity the app started last of that class. */
	protected static <T extends Activity> T opened(Class<T> type) throws Exception {
		return launch(type, waitForStart(type));
	}

	protected static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(toast()));
	}

	/** Taps a row of a list or grid as the user would. */
	protected static void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The texts of each row the list's adapter gives (header and footer rows included), joined by "|". */
	protected static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, (android.view.ViewGroup) list);
			out.add(String.join("|", texts(row)));
		}
		return out;
	}

	/** Waits for the server state without letting the app's callbacks run (the main looper stays idle). */
	protected static void waitForServer(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for the server");
			Thread.sleep(20);
		}
	}
}
