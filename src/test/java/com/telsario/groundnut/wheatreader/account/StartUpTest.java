/*
 * Starts LoadingActivity or HomeActivity against settings held in the server store and checks what
 * the start does. The store's version map drives the update dialog: setting "latest" to 1.1 makes
 * it show, "comment" fills its text with § as line breaks, and "force" keeps the app on the splash
 * while the download runs. The download id is read back from the "plato" preference and matched to
 * the DownloadManager shadow's request; the completion broadcast then yields an install intent.
 * Other tests cover the splash artwork saved on one start and shown on the next, chapter counts
 * for shelf books, the exit dialog, and the offline panel driven through the shadow
 * ConnectivityManager.
 */
package com.telsario.groundnut.wheatreader.account;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.groundnut.wheatreader.activity.LoadingActivity;
import com.telsario.groundnut.wheatreader.activity.SettingActivity;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.dao.BookShelfDao;
import com.telsario.pzlibrary.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: app update, the splash artwork, new-chapter markers, quitting, the error panel. */
public class StartUpTest extends AccountTestBase {

	/**
	 * The application every test in the class uses for system services, preferences and
	 * broadcasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void updateDialogDownloadsAndInstallsTheApk() throws Exception {
		server.store.version.put("latest", "1.1");
		server.store.version.put("comment", "修复问题§提升速度");
		server.store.version.put("force", "true");
		launch(LoadingActivity.class, new Intent());
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each § in the comment becomes a newline, so the two-part comment shows as two lines.
		assertEquals("修复问题\n提升速度", ((TextView) dialog.findViewById(R.id.UpdateContent)).getText().toString());
		dialog.findViewById(R.id.UpdateOK).performClick();
		// forced: the download starts and the app stays on the splash
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// The app stores the DownloadManager id under "plato"; the default 0 is used only if
		// nothing was stored.
		long id = PreferenceUtil.getLong(app, "plato", 0);
		String apk = ((ShadowDownloadManager.ShadowRequest) Shadow.extract(shadowOf(dm).getRequest(id))).getUri().toString();
		assertEquals("http://img.example/files/app.apk", apk);
		// the file the download fetches is served
		assertTrue(new java.net.URL(apk).openStream().readAllBytes().length > 0);
		settle(300);
		// With "force" set, nothing is started even after 300 ms, so the app stays on the splash.
		assertNull(nextStarted());
		// the finished download goes to the installer
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// An ACTION_VIEW intent with the package-archive type is the one that opens the installer.
		Intent install = waitForAction(Intent.ACTION_VIEW);
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void optionalUpdateCanBeSkipped() throws Exception {
		server.store.version.put("latest", "1.1");
		// Without "force" the dialog can be cancelled, and the start then goes on to HomeActivity.
		notFirstStart();
		launch(LoadingActivity.class, new Intent());
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.UpdateCancel).performClick();
		assertNotNull(waitForStart(HomeActivity.class));
	}

	@Test
	public void splashArtworkIsShownOnTheNextStart() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		notFirstStart();
		LoadingActivity first = launch(LoadingActivity.class, new Intent());
		// On the first start the background is the built-in loading_bg, while the artwork is saved
		// to the file named by the "app_cover_name" preference; saving it needs the external
		// storage mounted above.
		assertEquals(R.drawable.loading_bg,
				shadowOf(first.findViewById(R.id.LoadingBackGround).getBackground()).getCreatedFromResId());
		// Appending "" turns a missing preference (null) into the path "null", which is not a
		// file, so the wait goes on until the name is stored.
		waitFor(() -> new File(PreferenceUtil.getString(app, "app_cover_name") + "").isFile());
		waitForStart(HomeActivity.class);
		LoadingActivity next = launch(LoadingActivity.class, new Intent());
		// -1 means the background was not created from a resource id, so it is the saved artwork.
		assertEquals(-1, shadowOf(next.findViewById(R.id.LoadingBackGround).getBackground()).getCreatedFromResId());
	}

	@Test
	public void newChaptersMarkTheMeTabAndLocalCounts() throws Exception {
		signIn("reader01");
		notFirstStart();
		// The per-user "lastlogin" preference sets the time since which chapters count as new; the
		// local copy of book 1001 starts at chapter_count 1 and must end with the server's chapter
		// count.
		PreferenceUtil.putString(app, "reader01-lastlogin", "2026-11-01 00:00");
		server.store.shelf("reader01").add("1001");
		BookInfo book = new BookInfo();
		book.id = "1001";
		book.userId = "101";
		book.userName = "reader01";
		book.chapter_count = "1";
		BookShelfDao.getInstance(app).insertOrUpdateBook(book);
		// Home is created before the start so that its Me tab can be marked; the mark shows as
		// rbMe selected, and the book id goes into updateNovelids.
		HomeActivity home = home();
		launch(LoadingActivity.class, new Intent());
		waitFor(() -> home.findViewById(R.id.rbMe).isSelected());
		int chapters = server.store.book("1001").chapters.size();
		assertEquals(String.valueOf(chapters), BookShelfDao.getInstance(app).getBookByBid("101", "1001").chapter_count);
		assertTrue(ChatReaderApplication.updateNovelids.contains("1001"));
		// checked since then: nothing new
		launch(LoadingActivity.class, new Intent());
		waitFor(() -> !home.findViewById(R.id.rbMe).isSelected());
	}

	@Test
	public void backOnHomeThenOkClosesEveryScreen() throws Exception {
		HomeActivity home = home();
		// A second open screen, to show that OK in the exit dialog finishes every activity and not
		// only Home.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Calls onKeyDown directly with BACK; Home answers with its exit dialog instead of
		// finishing.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		exit.findViewById(R.id.btOK).performClick();
		settle(100);
		assertTrue(home.isFinishing());
		assertTrue(setting.isFinishing());
	}

	@Test
	public void errorPanelWhenOfflineAndRetryLoads() throws Exception {
		setOnline(false);
		HomeActivity home = home();
		View panel = home.findViewById(R.id.loadingError);
		assertEquals(View.VISIBLE, panel.getVisibility());
		home.findViewById(R.id.btnLoading).performClick();
		// While offline, retrying keeps the panel and only shows the network toast.
		assertEquals("网络不给力啊，请检查网络设置然后猛戳重新加载按钮哦", toast());
		setOnline(true);
		home.findViewById(R.id.btnLoading).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		// After a successful retry the bottom bar has rbBooks checked.
		assertEquals(R.id.rbBooks, ((RadioGroup) home.findViewById(R.id.rgBottom)).getCheckedRadioButtonId());
		// losing the connection later shows the panel again
		setOnline(false);
		// setActiveNetworkInfo only changes what ConnectivityManager returns; the app learns of
		// the change from this broadcast.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> panel.getVisibility() == View.VISIBLE);
	}

	/**
	 * Replaces the active network with a Wi-Fi NetworkInfo, connected or disconnected, which
	 * getActiveNetworkInfo then returns to the app.
	 */
	private void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * Drains the started-intent queue on every poll and keeps the last intent whose action
	 * matches; intents with other actions are removed from the queue and lost, and the method
	 * returns once a match has been found.
	 */
	private static Intent waitForAction(String action) throws Exception {
		// A one-element array lets the lambda store its result, because captured locals must be
		// effectively final.
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			while ((i = nextStarted()) != null) if (action.equals(i.getAction())) found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}
}
