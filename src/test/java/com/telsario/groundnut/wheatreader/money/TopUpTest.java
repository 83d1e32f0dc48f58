/*
 * Drives the top-up screens from the me tab and from the pay centers, checking the orders kept in
 * the server's money state. An order counts only after the test marks it paid on the server, and
 * until then the balance stays at 500. field reads private grids and the code popup of the pay
 * screens by reflection. waitForServer watches the server while the main looper stays idle, so the
 * app does not handle the order before the test has marked it paid.
 */
package com.telsario.groundnut.wheatreader.money;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.AlipayActivity;
import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.groundnut.wheatreader.activity.PayCenterActivity;
import com.telsario.groundnut.wheatreader.activity.PayCenterActivity1;
import com.telsario.groundnut.wheatreader.activity.WxPayActivity;
import com.telsario.groundnut.wheatreader.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import stub.Money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Top-up: the payment stand-ins never pay; only an order the test marks paid on the server counts. */
public class TopUpTest extends MoneyTestBase {

	@Test
	public void topUpFromMeTabCountsOnlyAnOrderTheServerHoldsPaid() throws Exception {
		signIn("reader01");
		final HomeActivity me = meTab();
		// the quick amount: the plugin answers, the order stays unpaid and so does the balance
		me.findViewById(R.id.bt_ten).performClick();
		waitForToast("支付已取消");
		// The quick amount creates an order of 1000 that keeps status no, and the balance does not
		// move.
		assertEquals(1000, money().orders.get(0).money);
		assertEquals("no", money().orders.get(0).status);
		assertEquals(500, serverUser("reader01").fee);

		me.findViewById(R.id.imb_addmoney).performClick();
		final PayCenterActivity pay = opened(PayCenterActivity.class);
		final GridView alipay = (GridView) field(pay, "myAlipayGridView");
		waitFor(() -> alipay.getAdapter().getCount() == 3);
		tapRow(alipay, 1);
		// The main looper must stay idle here, so the app checks the order only after markPaid
		// below.
		waitForServer(() -> money().orders.size() == 2);
		Money.Order order = money().orders.get(1);
		assertEquals("paynow_alipay", order.paytype);
		money().markPaid(order.orderid);
		waitFor(pay::isFinishing);
		assertEquals("充值成功", toast());
		// The 500 from before plus the 3000 and 300 expected from this order make 3800, which the
		// me tab must then show.
		assertEquals(500 + 3000 + 300, ChatReaderApplication.userInfo.fee);
		waitFor(() -> ((TextView) me.findViewById(R.id.tv_yuebingcount)).getText().toString().contains("3800"));
	}

	@Test
	public void phoneBillConfirmsOnlyAPaidOrderAndWeChatNeedsItsClient() throws Exception {
		signIn("reader01");
		final PayCenterActivity pay = launch(PayCenterActivity.class, new Intent());
		pay.findViewById(R.id.rbHf).performClick();
		final GridView rdo = (GridView) field(pay, "mRdoGridView");
		waitFor(() -> rdo.getAdapter().getCount() == 3);
		tapRow(rdo, 0);
		// The code popup is read from a private field and stays null until the app creates it.
		waitFor(() -> field(pay, "mCodePopupWindow") != null);
		View code = ((PopupWindow) field(pay, "mCodePopupWindow")).getContentView();
		((EditText) code.findViewById(R.id.etWoPhoneNum)).setText("13800000001");
		code.findViewById(R.id.tvWoGetVercode).performClick();
		waitForToast("验证码下发成功");
		assertFalse(code.findViewById(R.id.tvWoGetVercode).isEnabled());
		((EditText) code.findViewById(R.id.etWoCheckCode)).setText("123456");
		code.findViewById(R.id.btWoCodeOK).performClick();
		// The order is still unpaid on the server, so confirming fails and the balance stays at
		// 500.
		waitForToast("错误码：3001,错误信息：验证失败");
		assertEquals(500, serverUser("reader01").fee);

		money().markPaid(money().orders.get(0).orderid);
		code.findViewById(R.id.btWoCodeOK).performClick();
		waitForToast("验证成功");
		assertTrue(pay.isFinishing());
		// Once the order is marked paid, the same code confirms and 500 grows to 700.
		assertEquals(700, serverUser("reader01").fee);

		PayCenterActivity again = launch(PayCenterActivity.class, new Intent());
		again.findViewById(R.id.rbReward).performClick();
		final GridView wechat = (GridView) field(again, "myWeChatGridView");
		waitFor(() -> wechat.getAdapter().getCount() == 3);
		tapRow(wechat, 0);
		// No WeChat client is installed, so the tap only warns and no second order is made.
		assertEquals("请安转6.0.2及以上版本微信客户端!", toast());
		assertEquals(1, money().orders.size());
	}

	@Test
	public void olderPayScreensEndUnpaid() throws Exception {
		signIn("reader01");
		PayCenterActivity1 center = launch(PayCenterActivity1.class, new Intent());
		GridView ways = (GridView) center.findViewById(R.id.gdView);
		tapRow(ways, 0);
		final AlipayActivity alipay = opened(AlipayActivity.class);
		final GridView amounts = (GridView) alipay.findViewById(R.id.gridview);
		waitFor(() -> amounts.getAdapter().getCount() == 3);
		tapRow(amounts, 0);
		waitForServer(() -> money().orders.size() == 1);
		// Settling lets the app handle the order's reply; the Alipay screen must still be open and
		// the order unpaid.
		settle(300);
		assertEquals("alipay", money().orders.get(0).paytype);
		assertFalse(alipay.isFinishing());

		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		// Registering the WeChat client package lets the older WeChat path go on to its pay entry
		// screen, which then reports failure.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
		tapRow(ways, 1);
		final WxPayActivity wxPay = opened(WxPayActivity.class);
		final GridView wxAmounts = (GridView) wxPay.findViewById(R.id.gridview);
		waitFor(() -> wxAmounts.getAdapter().getCount() == 3);
		tapRow(wxAmounts, 0);
		WXPayEntryActivity entry = opened(WXPayEntryActivity.class);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("微信充值失败!", shadowOf(failed).getMessage().toString());
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(entry::isFinishing);
		assertEquals("wechat", money().orders.get(1).paytype);
		assertEquals("no", money().orders.get(1).status);
		// Neither older screen paid: the WeChat order keeps status no and the balance stays at
		// 500.
		assertEquals(500, serverUser("reader01").fee);
	}

	/**
	 * Reads a field declared on the object's own runtime class, private ones included;
	 * getDeclaredField does not find fields inherited from a superclass.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
