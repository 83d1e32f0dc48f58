/*
 * Exercises the Me tab and the pages opened from it against the test server. Tests fill the
 * server's store directly or replace one route's answer before acting. Each test signs in, clicks
 * through the UI and then checks screen text, toasts, preferences, files or the store. For the QR
 * sign-in, the code shown by QrShowActivity is decoded with ZXing to get the openid and token. A
 * scan request is then sent as a PC would send it, and the screen's polling opens QrLoginActivity.
 * That activity's result is handed back to the code screen by hand.
 */
package com.telsario.groundnut.wheatreader.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.ContactUsActivity;
import com.telsario.groundnut.wheatreader.activity.DongtaiActivity;
import com.telsario.groundnut.wheatreader.activity.FreeBackActivity;
import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.groundnut.wheatreader.activity.QrLoginActivity;
import com.telsario.groundnut.wheatreader.activity.QrShowActivity;
import com.telsario.groundnut.wheatreader.activity.SettingActivity;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.dao.BookShelfDao;
import com.telsario.groundnut.wheatreader.utils.CommonUtils;
import com.telsario.pzlibrary.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import stub.Store;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab, its reminders, settings, contact and feedback pages, the PC sign-in by QR code. */
public class MeTabTest extends AccountTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void meTabShowsMyAccountAndRemindersRefreshTheCount() throws Exception {
		signIn("reader01");
		// One follower of reader01 in the store is what the fans count of "1" waits for.
		server.store.following("reader02").add("reader01");
		// Two reminders (a like with no message and a reply) make the remind count "2".
		remind("good", "");
		remind("reply", "写得真好");
		BookInfo book = new BookInfo();
		book.id = "1002";
		book.userId = "101";
		book.userName = "reader01";
		// A single local shelf row for this user is what the shelf size "(1本书)" waits for.
		BookShelfDao.getInstance(app).insertOrUpdateBook(book);
		HomeActivity home = meTab();
		// Both counts come from the server after the tab is shown, so they are polled for rather
		// than read at once.
		waitFor(() -> "2".equals(text(home, R.id.tv_remindcount)) && "1".equals(text(home, R.id.tv_fanscount)));
		assertEquals("麦田读者", text(home, R.id.PersonalLoginName));
		assertEquals("爱看书", text(home, R.id.tvIntroduce));
		assertEquals("500米粒", text(home, R.id.tv_yuebingcount));
		waitFor(() -> "(1本书)".equals(text(home, R.id.bookshellSize)));

		home.findViewById(R.id.ll_dongtai).performClick();
		// The started Intent is built through an ActivityController, so the test can later drive
		// the page's pause, stop and destroy steps itself.
		ActivityController<DongtaiActivity> c = Robolectric.buildActivity(DongtaiActivity.class, waitForStart(DongtaiActivity.class)).setup();
		ListView list = (ListView) c.get().findViewById(R.id.myDongtaiList);
		// The list must reach at least four rows, and both seeded reminders must appear among
		// their texts.
		waitFor(() -> list.getAdapter().getCount() >= 4);
		assertTrue(texts(list).contains("回复了你：写得真好"));
		assertTrue(texts(list).contains("给你点赞啦！"));
		c.pause().stop().destroy();
		// Once the reminders page has been torn down, Home's remind count is expected to fall back
		// to "0".
		waitFor(() -> "0".equals(text(home, R.id.tv_remindcount)));
	}

	@Test
	public void settingsKeepThePushSwitchPerUserAndClearTheCache() throws Exception {
		// Marks external storage as mounted so that code checking the storage state takes its
		// mounted branch.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn("reader01");
		HomeActivity home = meTab();
		home.findViewById(R.id.ivSetting).performClick();
		SettingActivity s = launch(SettingActivity.class, waitForStart(SettingActivity.class));
		assertEquals("v1.0", text(s, R.id.tvversionName));
		CompoundButton push = (CompoundButton) s.findViewById(R.id.sbSystemifice);
		assertTrue(push.isChecked());
		// The switch is saved under a key that includes the username. reader02 has no entry, so
		// its switch reads the default and shows checked.
		push.setChecked(false);
		assertFalse(PreferenceUtil.getBoolean(app, "SYSTEM_NOTIFY_reader01", true));
		assertFalse(((CompoundButton) launch(SettingActivity.class, new Intent()).findViewById(R.id.sbSystemifice)).isChecked());
		signIn("reader02");
		assertTrue(((CompoundButton) launch(SettingActivity.class, new Intent()).findViewById(R.id.sbSystemifice)).isChecked());

		// A 1536-byte file under the novel cache path makes the cache size text something other
		// than "0M".
		File cached = new File(CommonUtils.NOVEL_CACHEPATH, "1001/1001001.txt");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[1536]);
		}
		s = launch(SettingActivity.class, new Intent());
		assertNotEquals("0M", text(s, R.id.tvCacheSize));
		s.findViewById(R.id.cleanCache).performClick();
		// Clearing happens only after the confirm button in the dialog that the first click
		// opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.btCleanOK).performClick();
		waitFor(() -> "清除缓存成功".equals(toast()));
		assertFalse(cached.exists());
		assertEquals("0M", text(s, R.id.tvCacheSize));
		// With nothing left in the cache, the same button answers with the "no cached data" toast.
		s.findViewById(R.id.cleanCache).performClick();
		assertEquals("暂无缓存数据!", toast());
	}

	@Test
	public void contactUsAndFeedback() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingActivity s = launch(SettingActivity.class, new Intent());
		s.findViewById(R.id.rl_contract).performClick();
		ContactUsActivity c = launch(ContactUsActivity.class, waitForStart(ContactUsActivity.class));
		c.findViewById(R.id.tvBookReader).performClick();
		// nextStarted yields the Intents that clicks launch, so each check reads the Intent the
		// page built without leaving the page.
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10000003", nextStarted().getDataString());
		c.findViewById(R.id.tvPhone).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-55550100", dial.getDataString());
		// A long press saves the image to external storage, and the toast begins with the save
		// path.
		c.findViewById(R.id.iv).performLongClick();
		assertTrue(toast().startsWith("图片保存路径"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "GroundNutReader/downloadimg/wechat.jpg").length() > 0);

		FreeBackActivity f = launch(FreeBackActivity.class, new Intent());
		assertTrue(texts(f.getWindow().getDecorView()).get(0).startsWith("意见反馈"));
	}

	@Test
	public void pcSignInByQrCodeConfirmedOrCancelled() throws Exception {
		signIn("reader01");
		HomeActivity home = meTab();
		home.findViewById(R.id.iv_2dcode).performClick();
		Intent show = waitForStart(QrShowActivity.class);
		QrShowActivity qr = launch(QrShowActivity.class, show);
		// The PC name passed here comes back on the confirm screen as the prefix of tv_phonetype.
		QrLoginActivity confirm = scanAndOpenConfirm(qr, "Windows电脑");
		assertEquals("麦田读者", text(confirm, R.id.tv_name));
		assertEquals("Windows电脑确认登录", text(confirm, R.id.tv_phonetype));
		confirm.findViewById(R.id.bt_login).performClick();
		waitFor(() -> "电脑端登录成功".equals(toast()));
		// Robolectric does not pass results between activities by itself, so the confirm screen's
		// result goes to the code screen with request code 2. After a confirmed sign-in, the code
		// screen finishes.
		shadowOf(qr).receiveResult(confirm.getIntent(), 2, shadowOf(confirm).getResultIntent());
		assertTrue(qr.isFinishing());

		// Relaunching with the same Intent gives a new code screen and a new code to scan.
		QrShowActivity again = launch(QrShowActivity.class, show);
		QrLoginActivity cancel = scanAndOpenConfirm(again, "Mac电脑");
		cancel.findViewById(R.id.bt_cancel).performClick();
		waitFor(() -> "已取消登录".equals(toast()));
		shadowOf(again).receiveResult(cancel.getIntent(), 2, shadowOf(cancel).getResultIntent());
		// A cancelled result makes the screen ask for a new code, and it stays open.
		assertEquals("您取消了登录，请重新生成二维码！", toast());
		assertFalse(again.isFinishing());
		// the code runs out after 60 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// Advancing the main looper by 60 s lets the code's time limit fire, which shows the
		// expiry toast and finishes the screen.
		assertEquals("已过时，请重新生成二维码！", toast());
		assertTrue(again.isFinishing());
	}

	@Test
	public void aRefusedQrConfirmationDoesNotCloseTheCode() throws Exception {
		signIn("reader01");
		meTab().findViewById(R.id.iv_2dcode).performClick();
		QrShowActivity qr = launch(QrShowActivity.class, waitForStart(QrShowActivity.class));
		QrLoginActivity confirm = scanAndOpenConfirm(qr, "Windows电脑");
		// The route is replaced only after the confirm screen is open, so the scan succeeds and
		// only the confirm call gets result 0. Its message is what the toast shows.
		server.route("User/Auth/Qr/ConfirmLogin.aspx", c -> StubServer.result(0, "二维码已失效"));
		confirm.findViewById(R.id.bt_login).performClick();
		waitFor(() -> "二维码已失效".equals(toast()));
		assertFalse(confirm.isFinishing());
		// On refusal the confirm screen sets no result and stays open, so the code screen is never
		// told.
		assertNull(shadowOf(confirm).getResultIntent());
	}

	/** The PC reads the QR code on the screen and tells the server; the screen's next poll opens the confirmation. */
	private QrLoginActivity scanAndOpenConfirm(QrShowActivity qr, String pc) throws Exception {
		// The QR image is read from the ImageView's BitmapDrawable, and its pixels are copied out
		// in ARGB rows for ZXing's RGBLuminanceSource.
		Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// The TRY_HARDER hint makes ZXing spend more effort on the rendered code. decode throws if
		// no code is found.
		String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
				java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
		// The text has the form "openid:<id>,token:<token>". For example,
		// "openid:reader01,token:abc" gives openid "reader01" and token "abc", since ",token:" is
		// 7 characters long.
		String openid = code.substring("openid:".length(), code.indexOf(",token:"));
		String token = code.substring(code.indexOf(",token:") + 7);
		assertEquals("reader01", openid);
		settle(300);
		// The PC name is URL-encoded because it contains non-ASCII characters. The reply body is
		// read fully and then dropped, since only the server's record of the scan matters.
		try (InputStream in = new URL("http://if.readerhost.example/User/Auth/Qr/Scanning.aspx?OpenId=" + openid
				+ "&Token=" + token + "&ShortUA=" + java.net.URLEncoder.encode(pc, "UTF-8")).openStream()) {
			in.readAllBytes();
		}
		// Five seconds of main-looper time let the screen's next poll run, see the scan and start
		// the confirmation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return launch(QrLoginActivity.class, waitForStart(QrLoginActivity.class));
	}

	/**
	 * Adds a reminder for reader01 from author01 to the server's store. Type and message vary by
	 * call, and the list shows the message for replies.
	 */
	private void remind(String type, String message) {
		Store.Remind r = new Store.Remind();
		r.username = "reader01";
		r.from = "author01";
		r.func_type = type;
		r.message = message;
		r.addtime = "2026-12-16 09:00";
		r.commentid = 1;
		server.store.reminds.add(r);
	}

}
