package com.telsario.groundnut.wheatreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.activity.BookDetailActivity;
import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.groundnut.wheatreader.activity.LoadingActivity;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.dao.BookShelfDao;
import com.telsario.groundnut.wheatreader.dao.PegasusBookRecordDao;
import com.telsario.groundnut.wheatreader.dao.UserDao;
import com.telsario.pzlibrary.widget.XListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the stand-in server, with the app's static state fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		setStatic(LoadingActivity.class, "cId", "0");
		setStatic(LoadingActivity.class, "userName", "");
		ChatReaderApplication.userInfo = new UserInfo();
		ChatReaderApplication.isLogin = false;
		ChatReaderApplication.clientID = "0";
		// the DAOs keep their database of an earlier test's application
		setStatic(UserDao.class, "instance", null);
		setStatic(BookShelfDao.class, "instance", null);
		setStatic(PegasusBookRecordDao.class, "instance", null);
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Idles the main looper (where loopj posts its callbacks) until the condition holds, for at most 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Lets pending requests finish and their callbacks run: idles for the given milliseconds. */
	protected static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app started, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start an activity of the given class, and returns that start's intent. */
	protected static Intent waitForStart(final Class<? extends Activity> type) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			while ((i = nextStarted()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Creates, starts and resumes the activity the intent names. */
	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		return c.setup().get();
	}

	/** Signs the server's user in as the start would: the app's user, isLogin, and the DB row. */
	protected UserInfo signIn(String username) {
		Store.User u = server.store.user(username);
		UserInfo info = new UserInfo();
		info.id = u.id;
		info.username = u.username;
		info.pwd = u.pwd;
		info.nickname = u.nickname;
		info.fee = u.fee;
		info.phone = u.phone;
		info.icon = u.icon;
		info.introduce = u.introduce;
		ChatReaderApplication.userInfo = info;
		ChatReaderApplication.isLogin = true;
		UserDao.getInstance(RuntimeEnvironment.getApplication()).insertOrUpdateUser(info);
		return info;
	}

	/** Home with the Me tab chosen and shown. */
	protected static HomeActivity meTab() throws Exception {
		HomeActivity home = launch(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		home.findViewById(R.id.rbMe).performClick();
		waitFor(() -> home.findViewById(R.id.tv_nologinid) != null);
		return home;
	}

	/** A book's detail page, once the server's detail has filled it (its prop menu too). */
	protected static BookDetailActivity detail(String bid) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bid", bid);
		final BookDetailActivity a = launch(BookDetailActivity.class, in);
		waitFor(() -> a.findViewById(R.id.btnRead).isEnabled() && text(a, R.id.tvChapterName1).length() > 0
				&& a.findViewById(R.id.ivReward).isEnabled());
		return a;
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

	/** Taps an XListView's footer, as the user asks for the next page (only while the list offers more). */
	protected static void loadMore(XListView list) throws Exception {
		Field f = XListView.class.getDeclaredField("mFooterView");
		f.setAccessible(true);
		((View) f.get(list)).performClick();
	}

	/** The text of the latest toast (ToolUtil's toast has a view of its own). */
	protected static String toast() {
		if (ShadowToast.getLatestToast() == null) return null;
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToastMsg)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The texts of every shown TextView under the view, in layout order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
