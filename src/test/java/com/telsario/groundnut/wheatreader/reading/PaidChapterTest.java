package com.telsario.groundnut.wheatreader.reading;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.BookDetailActivity;
import com.telsario.groundnut.wheatreader.activity.NovelReadOnlineActivity;
import com.telsario.groundnut.wheatreader.activity.PayCenterActivity;
import com.telsario.groundnut.wheatreader.activity.PersonalActivity;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Paid chapters: the paywall over an unbought chapter, buying it or the whole book with the balance, recharging. */
public class PaidChapterTest extends ReadingTestBase {

	/**
	 * The paywall counts as shown only while the order panel is visible; any other visibility
	 * reads as bought or free.
	 */
	private static boolean paywall(NovelReadOnlineActivity r) {
		return r.findViewById(R.id.rlOrder).getVisibility() == View.VISIBLE;
	}

	@Test
	public void buysAPaidChapterAndTheNextOnesAutomatically() throws Exception {
		signIn("reader01");
		Store.User u = server.store.user("reader01");
		readAt("reader01", "1001", "3");
		NovelReadOnlineActivity r = openFromShelf("1001");
		// The server's mark put this book at chapter code 3, so the shelf opens the reader
		// straight onto that paid chapter.
		assertTrue(paywall(r));
		assertEquals("第4章 山门", text(r, R.id.tvOrderChapterName));
		assertEquals("本章价格：12米粒", text(r, R.id.tvOrderPrice));
		assertEquals("余额：500米粒", text(r, R.id.tvOrderBalance));
		// Only the single-chapter order is offered in the reader; the whole-book button stays
		// hidden.
		assertEquals(View.GONE, r.findViewById(R.id.tvOrderBook).getVisibility());
		assertEquals(1, pages(r)); // only the opening paragraph before buying
		assertFalse(String.join("", lines(r)).contains("第2段"));
		// A right tap on the single free page must not turn past the paywall.
		tap(r, 1);
		assertTrue(paywall(r));

		((CheckBox) r.findViewById(R.id.cbAuto)).setChecked(true);
		r.findViewById(R.id.tvOrderChapter).performClick();
		// The wait checks the app's cached balance as well as the page count: 500 minus the
		// chapter price of 12 leaves 488 on both sides.
		waitFor(() -> !paywall(r) && pages(r) == 3 && ChatReaderApplication.userInfo.fee == 488);
		assertEquals(488, u.fee);
		assertTrue(server.store.bought.get("reader01").contains("1001/3"));
		assertTrue(lines(r).get(0).startsWith("　　《麦田里的风》第4章的第1段"));

		// with auto-buy on, the next paid chapter opens bought, without the paywall
		tap(r, 1);
		tap(r, 1);
		tap(r, 1);
		// Three right taps run through the three pages and into chapter code 4. Because auto-buy
		// is checked, that chapter is bought without the panel, and "1001/4" joins the bought set.
		waitFor(() -> showing(r, "第5章的第1段") && pages(r) == 3);
		assertFalse(paywall(r));
		assertTrue(server.store.bought.get("reader01").contains("1001/4"));
	}

	@Test
	public void tooLittleBalanceIsRefusedAndLeadsToRecharge() throws Exception {
		signIn("reader02");
		Store.User u = server.store.user("reader02");
		// Only the server's balance drops, so the app's cached value stays at 20 and the purchase
		// is tried and refused by the server.
		u.fee = 5; // spent on another phone: the app still shows 20
		readAt("reader02", "1002", "2");
		NovelReadOnlineActivity r = openFromShelf("1002");
		assertEquals("余额：20米粒", text(r, R.id.tvOrderBalance));
		r.findViewById(R.id.tvOrderChapter).performClick();
		waitFor(() -> "余额不足，请先充值".equals(toast()));
		assertTrue(paywall(r));
		assertEquals(5, u.fee);
		// The bought set may have no entry for this user yet, so the key is checked before the
		// chapter.
		assertFalse(server.store.bought.containsKey("reader02") && server.store.bought.get("reader02").contains("1002/2"));

		ChatReaderApplication.userInfo.fee = 5;
		// The broadcast makes the reader reread the cached balance of 5, which is below the price,
		// so the button switches to its recharge label.
		r.sendBroadcast(new Intent(PersonalActivity.PERSONAL_INFO_CHANGE));
		settle(100);
		assertEquals("余额不足，去充值", text(r, R.id.tvOrderChapter));
		r.findViewById(R.id.tvOrderChapter).performClick();
		waitForStart(PayCenterActivity.class);

		// the top-up is paid (a test's own step): the purchase goes on
		u.fee += 100;
		ChatReaderApplication.userInfo.fee = u.fee;
		// After the top-up the balance is 5 + 100 = 105. The pay-success broadcast resumes the
		// pending purchase, and the chapter's 12 leaves 93.
		BroadcastComm.sendPayResultBroadCast(r, BroadcastComm.PAY_SUCCESS);
		waitFor(() -> !paywall(r) && pages(r) == 3);
		assertEquals(93, u.fee);
	}

	@Test
	public void buysTheWholeBookFromItsPage() throws Exception {
		signIn("reader01");
		Store.User u = server.store.user("reader01");
		BookDetailActivity d = launch(BookDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bid", "1003"));
		waitFor(() -> d.findViewById(R.id.tvOrderAll).getVisibility() == View.VISIBLE);
		d.findViewById(R.id.tvOrderAll).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's texts are joined in list form and stripped of spaces and no-break spaces,
		// so layout spacing cannot break the comparison; this is why the expected tail ends in
		// "]".
		String shown = texts(dialog.getWindow().getDecorView()).toString().replaceAll("[\\s\u00a0]", "");
		assertTrue(shown, shown.endsWith("全本价格：200米粒,余额：500米粒,订阅]"));
		dialog.findViewById(R.id.btnOrder).performClick();
		// The whole book costs 200 here: 500 minus 200 leaves 300 on both the app and the server.
		waitFor(() -> "订阅成功".equals(toast()) && ChatReaderApplication.userInfo.fee == 300);
		assertEquals(300, u.fee);
		assertTrue(server.store.bought.get("reader01").contains("1003/*"));

		signIn("reader02");
		BookDetailActivity d2 = launch(BookDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bid", "1003"));
		waitFor(() -> d2.findViewById(R.id.tvOrderAll).getVisibility() == View.VISIBLE);
		d2.findViewById(R.id.tvOrderAll).performClick();
		Dialog short2 = ShadowDialog.getLatestDialog();
		// This second user has a balance of 20, below the book's 200, so the order button offers
		// recharging first.
		assertEquals("充值并订阅", text(short2.getWindow().getDecorView(), R.id.btnOrder));
		short2.findViewById(R.id.btnOrder).performClick();
		waitForStart(PayCenterActivity.class);
		// Clicking only opens the pay center; the balance stays at 20 and nothing is bought.
		assertEquals(20, server.store.user("reader02").fee);
	}
}
