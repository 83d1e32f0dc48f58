/*
 * Tips from the book detail page through the tip dialog and the prop menu, then checks the toast,
 * the server balance and the recorded tip. The first test also changes the server balance after
 * the dialog has shown it, so only the server's refusal stops that tip. The last test switches to
 * a user whose balance is too low, which leads through the recharge dialogs to the pay center.
 */
package com.telsario.groundnut.wheatreader.money;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.BookDetailActivity;
import com.telsario.groundnut.wheatreader.activity.PayCenterActivity;
import com.telsario.groundnut.wheatreader.dialog.RechargeDialog;
import com.telsario.groundnut.wheatreader.dialog.RewardDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Tips from the balance: the tip dialog's 饭团 and the prop menu; too little balance leads to the top-up. */
public class TipTest extends MoneyTestBase {

	/**
	 * The inherited text helper is called with activities and views; this overload reads a text
	 * view of a dialog.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void tipDialogSpendsTheBalanceAndTheServerRefusesWhatIsNotThere() throws Exception {
		signIn("reader01");
		BookDetailActivity a = detail("1001");
		// the tippers' rows that the tip adds have a tvReward of their own
		View reward = a.findViewById(R.id.tvReward);
		reward.performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RewardDialog);
		final GridView presets = (GridView) dialog.findViewById(R.id.gv);
		// The dialog is ready once its four presets and the balance of 500 have loaded.
		waitFor(() -> presets.getAdapter().getCount() == 4 && text(dialog, R.id.tvMyMoney).contains("500"));
		// Row 1 is the five-饭团 preset, and removing its price text leaves the count. Five at 10
		// each cost 50, so 500 becomes 450.
		assertEquals("5个饭团", String.join("", texts(presets.getAdapter().getView(1, null, presets))).replace("50米粒", ""));
		tapRow(presets, 1);
		dialog.findViewById(R.id.btnGift).performClick();
		waitForToast("共打赏5个饭团");
		assertFalse(dialog.isShowing());
		assertEquals(450, serverUser("reader01").fee);
		Store.Tip tip = server.store.tips.get(0);
		assertEquals(5, tip.count);
		assertEquals(50, tip.fee);
		assertEquals("author01", tip.authorname);

		// the balance went elsewhere after the dialog read it: the server refuses the tip
		reward.performClick();
		final Dialog again = ShadowDialog.getLatestDialog();
		waitFor(() -> text(again, R.id.tvMyMoney).contains("450"));
		// The dialog still shows 450 but the server now holds 5. One more 饭团 costs 10, so the
		// server must refuse and keep the balance and the single tip.
		serverUser("reader01").fee = 5;
		again.findViewById(R.id.ivAdd).performClick();
		again.findViewById(R.id.btnGift).performClick();
		waitForToast("余额不足");
		assertEquals(5, serverUser("reader01").fee);
		assertEquals(1, server.store.tips.size());
	}

	@Test
	public void anAmountTypedBeforeThePresetsArriveIsTheWholeTip() throws Exception {
		signIn("reader01");
		detail("1001").findViewById(R.id.tvReward).performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.tvDasMoney)).setText("3");
		final GridView presets = (GridView) dialog.findViewById(R.id.gv);
		// The typed amount of 3 must survive the presets loading; 3 饭团 at 10 each take 500 down to
		// 470.
		waitFor(() -> presets.getAdapter().getCount() == 4 && text(dialog, R.id.tvMyMoney).contains("500"));
		dialog.findViewById(R.id.btnGift).performClick();
		waitForToast("共打赏3个饭团");
		assertEquals(3, server.store.tips.get(0).count);
		assertEquals(470, serverUser("reader01").fee);
	}

	@Test
	public void propMenuTipsAPropAndTooLittleBalanceLeadsToTopUp() throws Exception {
		signIn("reader01");
		final BookDetailActivity a = detail("1003");
		a.findViewById(R.id.ivReward).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.llCover).getVisibility());
		// The prop menu's items are found by the id of their drawable.
		a.findViewById(R.drawable.icon_glue_pudding).performClick();
		waitFor(() -> a.findViewById(R.id.ivRewardFinish).getVisibility() == View.VISIBLE);
		assertEquals("+汤圆", ((TextView) a.findViewById(R.id.tvRewardValue)).getText().toString());
		// The 汤圆 prop, id 2, costs 50, so 500 becomes 450.
		assertEquals(450, serverUser("reader01").fee);
		assertEquals("2", server.store.tips.get(0).propsid);

		signIn("reader02");
		a.findViewById(R.id.ivReward).performClick();
		a.findViewById(R.drawable.icon_glue_pudding).performClick();
		// reader02 holds 20, less than the 50 this prop needs, so a recharge dialog appears
		// instead of a tip.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof RechargeDialog);
		Dialog first = ShadowDialog.getLatestDialog();
		assertEquals("本次打赏需要50米粒，余额不足", text(first, R.id.tvPraiseMoney));
		first.findViewById(R.id.btnUrecharge).performClick();
		a.findViewById(R.id.ivReward).performClick();
		a.findViewById(R.drawable.icon_bucket).performClick();
		// The latest dialog stays the first one until the new dialog shows, so the wait compares
		// against first.
		waitFor(() -> ShadowDialog.getLatestDialog() != first);
		Dialog second = ShadowDialog.getLatestDialog();
		assertEquals("本次打赏需要10000米粒，余额不足", text(second, R.id.tvPraiseMoney));
		assertTrue(text(second, R.id.tvBalance).contains("20"));
		second.findViewById(R.id.btnRecharge).performClick();
		waitForStart(PayCenterActivity.class);
		assertEquals(1, server.store.tips.size());
		// Neither refused tip reached the server: there is still one tip, and the balance is still
		// 20.
		assertEquals(20, serverUser("reader02").fee);
	}
}
