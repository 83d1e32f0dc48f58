package com.telsario.groundnut.wheatreader.money;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.AppTestBase;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.BookDetailActivity;
import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.groundnut.wheatreader.activity.NovelReadOnlineActivity;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.dao.UserDao;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.widget.XListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.Money;
import stub.Store;

import static org.junit.Assert.fail;

/** Helpers of the money tests: a signed-in user, the Me tab, the toast shown, the server's money state. */
abstract class MoneyTestBase extends AppTestBase {

	protected Money money() {
		return Money.current();
	}

	protected Store.User serverUser(String username) {
		return server.store.user(username);
	}

	/** Home (past the first-run guide) on the Me tab; returns the tab's view. */
	protected View meTab() throws Exception {
		PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "app_first_come_in", false);
		HomeActivity home = launch(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		home.findViewById(R.id.rbMe).performClick();
		settle(100);
		Fragment mine = home.getSupportFragmentManager().findFragmentByTag(MineFragment.TAG);
		return mine.getView();
	}

	/** A book's detail page, once loaded (its prop menu too). */
	protected static BookDetailActivity detail(String bid) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bid", bid);
		final BookDetailActivity a = launch(BookDetailActivity.class, in);
		waitFor(() -> a.findViewById(R.id.btnRead).isEnabled() && a.findViewById(R.id.ivReward).isEnabled());
		return a;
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

	/** Taps an XListView's footer, as the user asks for the next page. */
	protected static void loadMore(XListView list) throws Exception {
		Field f = XListView.class.getDeclaredField("mFooterView");
		f.setAccessible(true);
		((View) f.get(list)).performClick();
	}

	/** A tip the server holds, as User/Order/Present.aspx makes it. */
	protected void tip(String username, String novelid, String propsid, int count, int fee) {
		Store.Tip t = new Store.Tip();
		t.username = username;
		t.novelid = novelid;
		t.authorname = server.store.book(novelid).author;
		t.propsid = propsid;
		t.count = count;
		t.fee = fee;
		t.addtime = "2026-12-16 09:00:00";
		server.store.tips.add(t);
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
