/*
 * Drives the app's start under Robolectric against the test server. A first start shows the
 * three-page guide, and its way-in button leads to Home on the Books tab, while a later start
 * skips the guide. Two more cases store an account through UserDao before LoadingActivity runs: a
 * matching password signs in silently by setting ChatReaderApplication.isLogin and userInfo, and a
 * wrong or empty one leaves the app signed out. Inside each test the steps must stay in order,
 * because state left by one launch decides what the next launch does.
 */
package com.telsario.groundnut.wheatreader;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.groundnut.wheatreader.activity.LoadingActivity;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.dao.UserDao;
import com.telsario.groundnut.wheatreader.fragment.BooksFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The start: LoadingActivity's version check against the server, the guide once, then Home with the Books tab. */
public class StartTest extends AppTestBase {

	@Test
	public void firstStartShowsGuideOnceThenHomeWithBooksTab() throws Exception {
		// The first launch has no stored user, so LoadingActivity ends on the guide rather than
		// starting Home.
		final LoadingActivity loading = launch(LoadingActivity.class, new Intent());
		final View guide = loading.findViewById(R.id.guidViewPage);
		waitFor(() -> guide.getVisibility() == View.VISIBLE);
		// The version check leaves its result in the static field cId, which readStatic reads back
		// by reflection.
		assertEquals("C10001", readStatic(LoadingActivity.class, "cId"));
		assertFalse(ChatReaderApplication.isLogin);
		// the way in shows on the guide's last page
		final View comeIn = loading.findViewById(R.id.ivComeIn);
		// The pager's id comes from the pzlibrary module's R class, not the app's own R.
		ViewPager pager = (ViewPager) guide.findViewById(com.telsario.pzlibrary.R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.GONE, comeIn.getVisibility());
		// Index 2 is the last of the pager's three pages, and that page is the only one where the
		// way-in button turns VISIBLE.
		pager.setCurrentItem(2);
		waitFor(() -> comeIn.getVisibility() == View.VISIBLE);

		comeIn.performClick();
		// waitForStart returns the Intent that the click fired, so Home is built from exactly what
		// the guide asked for.
		Intent home = waitForStart(HomeActivity.class);
		final HomeActivity activity = launch(HomeActivity.class, home);
		assertEquals(R.id.rbBooks, ((RadioGroup) activity.findViewById(R.id.rgBottom)).getCheckedRadioButtonId());
		final BooksFragment books = (BooksFragment) activity.getSupportFragmentManager().findFragmentByTag(BooksFragment.TAG);
		assertNotNull(books);
		// The title appears only after the fragment's data arrives from the server, so the test
		// waits instead of asserting at once.
		waitFor(() -> texts(books.getView()).contains("麦田里的风"));
		// the next start goes straight on
		LoadingActivity again = launch(LoadingActivity.class, new Intent());
		// The second launch must start Home by itself, because the state left by the first run
		// keeps the guide GONE.
		waitForStart(HomeActivity.class);
		assertEquals(View.GONE, again.findViewById(R.id.guidViewPage).getVisibility());
	}

	@Test
	public void knownUserIsSignedInSilently() throws Exception {
		UserInfo stored = new UserInfo();
		stored.username = "reader01";
		stored.pwd = "123456";
		// The user is stored before LoadingActivity is created, so its start-up sees a saved
		// account to sign in with.
		UserDao.getInstance(RuntimeEnvironment.getApplication()).insertOrUpdateUser(stored);

		Robolectric.buildActivity(LoadingActivity.class).setup();
		waitFor(() -> ChatReaderApplication.isLogin);
		assertEquals("麦田读者", ChatReaderApplication.userInfo.nickname);
		assertEquals(500, ChatReaderApplication.userInfo.fee);
		// The server's id for the user is written back into the stored row, replacing the row that
		// held only a name and password.
		assertEquals(101, UserDao.getInstance(RuntimeEnvironment.getApplication()).getUser().id);
		// the next start signs in again with what the first one stored
		ChatReaderApplication.isLogin = false;
		Robolectric.buildActivity(LoadingActivity.class).setup();
		waitFor(() -> ChatReaderApplication.isLogin);
		// The password survives the first sign-in's update of the stored row, which is why a
		// second silent sign-in can succeed.
		assertEquals("123456", UserDao.getInstance(RuntimeEnvironment.getApplication()).getUser().pwd);
	}

	@Test
	public void wrongPasswordStartsWithoutSignIn() throws Exception {
		UserInfo stored = new UserInfo();
		stored.username = "reader01";
		stored.pwd = "bad";
		UserDao.getInstance(RuntimeEnvironment.getApplication()).insertOrUpdateUser(stored);

		final LoadingActivity loading = launch(LoadingActivity.class, new Intent());
		waitFor(() -> loading.findViewById(R.id.guidViewPage).getVisibility() == View.VISIBLE);
		assertFalse(ChatReaderApplication.isLogin);
		// nor with no password
		stored.pwd = "";
		UserDao.getInstance(RuntimeEnvironment.getApplication()).insertOrUpdateUser(stored);
		launch(LoadingActivity.class, new Intent());
		waitForStart(HomeActivity.class);
		assertFalse(ChatReaderApplication.isLogin);
	}

	/**
	 * getDeclaredField looks only at the class's own fields, so a field inherited from a
	 * superclass throws NoSuchFieldException. setAccessible allows reading a non-public field, and
	 * get(null) works because the field is static.
	 */
	private static Object readStatic(Class<?> type, String name) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}
}
