package com.telsario.groundnut.wheatreader.reading;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.CommunityCenterActivity;
import com.telsario.groundnut.wheatreader.activity.LoadingActivity;
import com.telsario.groundnut.wheatreader.activity.NovelReadOnlineActivity;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.dao.BookShelfDao;
import com.telsario.groundnut.wheatreader.dao.UserDao;
import com.telsario.groundnut.wheatreader.utils.CommonUtils;
import com.telsario.groundnut.wheatreader.widget.read.TNovelFontData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import stub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader's menu: settings, the shelf star, sharing, a desktop shortcut; and its bottom comment ticker. */
public class ReaderMenuTest extends ReadingTestBase {

	private static View menu(NovelReadOnlineActivity r, String popup, int id) throws Exception {
		return ((PopupWindow) field(r, popup)).getContentView().findViewById(id);
	}

	/** A drag of the bar that ends at the progress. */
	private static void drag(SeekBar bar, int progress) throws Exception {
		bar.setProgress(progress);
		((SeekBar.OnSeekBarChangeListener) field(bar, "mOnSeekBarChangeListener")).onStopTrackingTouch(bar);
		settle(100);
	}

	@Test
	public void settingsChangeThePagesAndAreKept() throws Exception {
		signIn("reader01");
		NovelReadOnlineActivity r = openFromShelf("1004");
		tap(r, 0);
		menu(r, "readPopup", R.id.tvSetting).performClick();
		assertEquals(View.VISIBLE, menu(r, "readPopup", R.id.llSetting).getVisibility());
		int before = pages(r);
		drag((SeekBar) menu(r, "readPopup", R.id.sbFont), 12);
		assertTrue(pages(r) > before);
		before = pages(r);
		menu(r, "readPopup", R.id.ibReadSpaceH).performClick();
		assertTrue(pages(r) > before);
		before = pages(r);
		menu(r, "readPopup", R.id.llBlue).performClick();
		menu(r, "readPopup", R.id.tvNight).performClick();
		assertEquals("白天", ((android.widget.TextView) menu(r, "readPopup", R.id.tvNight)).getText().toString());
		drag((SeekBar) menu(r, "readPopup", R.id.sbLight), 40);
		assertEquals(0.4f, r.getWindow().getAttributes().screenBrightness, 0.001);
		((CompoundButton) menu(r, "readPopup", R.id.sbAutoCharge)).setChecked(true);

		TNovelFontData kept = CommonUtils.getReadRecord(r);
		assertEquals(24, kept.getFontSize());
		assertEquals(17, kept.getvSpace());
		assertEquals(1, kept.getNovelReadBgType()); // night, over the blue chosen before it
		assertEquals(2, kept.getOldNovelReadBgType());
		assertFalse(kept.isSystem());
		assertEquals(1, kept.isAutoCharge());
		r.finish();
		NovelReadOnlineActivity again = openFromShelf("1004");
		assertEquals(before, pages(again));
		tap(again, 0);
		assertEquals(12, ((SeekBar) menu(again, "readPopup", R.id.sbFont)).getProgress());
		assertEquals("白天", ((android.widget.TextView) menu(again, "readPopup", R.id.tvNight)).getText().toString());
	}

	@Test
	public void starTakesTheBookOffTheShelfAndPutsItBack() throws Exception {
		signIn("reader01");
		NovelReadOnlineActivity r = openFromShelf("1004");
		BookShelfDao shelf = BookShelfDao.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(shelf.isExistBook("1004"));
		tap(r, 0);
		settle(300);
		menu(r, "readPopup", R.id.ivCollect).performClick();
		waitFor(() -> !server.store.shelf("reader01").contains("1004"));
		waitFor(() -> !shelf.isExistBook("1004"));
		menu(r, "readPopup", R.id.ivCollect).performClick();
		waitFor(() -> server.store.shelf("reader01").contains("1004") && shelf.isExistBook("1004"));
	}

	@Test
	public void sharesTheBookAndPutsAShortcutOnTheDesktop() throws Exception {
		signIn("reader01");
		NovelReadOnlineActivity r = openFromShelf("1004");
		tap(r, 0);
		menu(r, "readPopup", R.id.ivMore).performClick();
		menu(r, "morePopop", R.id.tvShare).performClick();
		menu(r, "sharePopup", R.id.tvShareQQ).performClick();
		waitFor(() -> "分享成功".equals(toast()));
		ShareSDK.setNextActionResultForTest(ShareSDK.RESULT_ERROR);
		menu(r, "sharePopup", R.id.tvShareWeibo).performClick();
		waitFor(() -> "分享失败".equals(toast()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		menu(r, "sharePopup", R.id.tvShareImg).performClick();
		waitFor(() -> toasts().size() == 3);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "chatreader/share/share.png").length() > 0);
		assertEquals("分享成功", toast());

		tap(r, 0);
		menu(r, "readPopup", R.id.ivMore).performClick();
		menu(r, "morePopop", R.id.tvAddDesk).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals(NovelReadOnlineActivity.ACTION_ADD_SHORTCUT, shortcut.getAction());
		assertEquals("小城春秋", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		r.finish();

		// the shortcut, tapped later, opens the reader at the book
		UserInfo me = new UserInfo();
		me.username = "reader01";
		me.pwd = "123456";
		me.id = 101;
		UserDao.getInstance(RuntimeEnvironment.getApplication()).insertOrUpdateUser(me);
		launch(LoadingActivity.class, (Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
		Intent read = waitForStart(NovelReadOnlineActivity.class);
		assertEquals("1004", read.getStringExtra("Novelid"));
		NovelReadOnlineActivity opened = reader(read);
		assertEquals("第1章 初见", text(opened, R.id.tvChapterName));
	}

	@Test
	public void aShortcutTappedWhileSignedOutOpensTheBookAndMeStillAsksToSignIn() throws Exception {
		launch(LoadingActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).putExtra("bInfo", "1004"));
		NovelReadOnlineActivity opened = reader(waitForStart(NovelReadOnlineActivity.class));
		assertEquals("第1章 初见", text(opened, R.id.tvChapterName));
		assertEquals(View.VISIBLE, meTab().findViewById(R.id.rl_nologin).getVisibility());
	}

	@Test
	public void bottomTickerShowsCommentsAndLeadsToThem() throws Exception {
		signIn("reader01");
		Store.Comment c = new Store.Comment();
		c.id = 1;
		c.novelid = "1004";
		c.username = "reader02";
		c.message = "小城的春天真好";
		c.addtime = "2026-12-16 09:00";
		server.store.comments.add(c);
		NovelReadOnlineActivity r = openFromShelf("1004");
		waitFor(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return text(r, R.id.tvRreward).equals("小城的春天真好");
		});
		r.findViewById(R.id.llBottom).performClick();
		Intent community = waitForStart(CommunityCenterActivity.class);
		assertEquals("1004", community.getStringExtra("novelId"));
		assertTrue(community.getBooleanExtra("flag", false));
	}
}
