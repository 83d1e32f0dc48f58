/*
 * Seeds tips and two top-up orders on the test server, then opens the account history from the me
 * tab and pages through the tips list and the top-ups list.
 */
package com.telsario.groundnut.wheatreader.money;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.CostRecordActivity;
import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.pzlibrary.widget.XListView;

import org.junit.Test;

import stub.Money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Account history: the tips spent and the top-ups paid, page by page. */
public class CostRecordTest extends MoneyTestBase {

	@Test
	public void historyShowsTipsAndPaidTopUpsByPage() throws Exception {
		signIn("reader01");
		// Twelve tips belong to reader01 (eleven here, one on the next line); reader02's tip must
		// not appear in this user's history.
		for (int i = 0; i < 11; i++) tip("reader01", "1001", "1", 3, 30);
		tip("reader01", "1003", "2", 1, 50);
		tip("reader02", "1001", "1", 1, 10);
		Money.Order paid = new Money.Order(), unpaid = new Money.Order();
		paid.orderid = "PO1";
		unpaid.orderid = "PO2";
		for (Money.Order o : new Money.Order[] { paid, unpaid }) {
			o.username = "reader01";
			o.paytype = "paynow_wechat";
			o.credit = 3300;
			o.addtime = "2026-12-16 08:00:00";
			money().orders.add(o);
		}
		// Only PO1 is paid, so the top-up list is expected to hold one order row between its
		// header and footer, three rows in all.
		money().markPaid("PO1");

		HomeActivity me = meTab();
		me.findViewById(R.id.rl_costRecord).performClick();
		CostRecordActivity history = opened(CostRecordActivity.class);
		final XListView cost = (XListView) history.findViewById(R.id.fanslist);
		final XListView topUps = (XListView) history.findViewById(R.id.attentionslist);
		// Twelve rows are ten tips on the first page plus a header and a footer row; after loading
		// more, all twelve tips give fourteen.
		waitFor(() -> cost.getAdapter().getCount() == 12);
		assertTrue(rows(cost).contains("打赏：《" + server.store.book("1003").title + "》|1汤圆|打赏|1汤圆=50米粒|2026-12-16 09:00:00"));
		loadMore(cost);
		waitFor(() -> cost.getAdapter().getCount() == 14);
		// Row 12 is the last tip on book 1001, so the newest tip, the one on 1003, is on the first
		// page.
		assertEquals("打赏：《麦田里的风》|3饭团|打赏|1饭团=10米粒|2026-12-16 09:00:00", rows(cost).get(12));

		history.findViewById(R.id.tv_addmoney).performClick();
		waitFor(() -> topUps.getAdapter().getCount() == 3);
		assertEquals("充值3300米粒|微信支付|2026-12-16 08:00:00", rows(topUps).get(1));
	}
}
