/*
 * Exercises red packets and push-announced tips in the reading screen against the test server's
 * money state. Each test first clears the application's static packet queues, because they outlive
 * a single test. A packet is sent on the server, the reader's polling service is run by hand with
 * startPolling, and waitForGrab moves real time and the paused main looper forward together until
 * a grab is offered. Other tests page through the user's packets and their grabbers, and feed push
 * broadcasts to the reader.
 */
package com.telsario.groundnut.wheatreader.money;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.groundnut.wheatreader.activity.MyRedPacketListActivity;
import com.telsario.groundnut.wheatreader.activity.NovelReadOnlineActivity;
import com.telsario.groundnut.wheatreader.activity.RedPacketListActivity;
import com.telsario.groundnut.wheatreader.bean.RedPacketInfo;
import com.telsario.groundnut.wheatreader.service.TimedPollingSerice;
import com.telsario.pzlibrary.widget.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import stub.Money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Red packets while reading: the countdown, the grab, the packet's detail, my packets, tip announcements. */
public class RedPacketTest extends MoneyTestBase {

	@Before
	public void freshQueue() {
		// These static fields live for the whole process, so without clearing them a packet queued
		// by an earlier test could be offered here.
		ChatReaderApplication.times.clear();
		ChatReaderApplication.packets.clear();
		ChatReaderApplication.difTime = 0L;
	}

	/** Runs the polling service the reader starts, as the system would. */
	private static void startPolling() {
		// Robolectric only records started services. This takes the next recorded one, checks that
		// it is the polling service, and runs its create and start command.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(TimedPollingSerice.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(TimedPollingSerice.class, started).create().startCommand(0, 1);
	}

	/** Lets the clock run, a second at a time, until the reader offers the packet. */
	private static void waitForGrab(final NovelReadOnlineActivity r) throws Exception {
		// Packet start times use the wall clock while the main looper is paused, so each step
		// sleeps for real and then idles the looper by the same 250 ms; the loop fails after 15
		// seconds.
		long end = System.currentTimeMillis() + 15000;
		while (!text(r, R.id.tvStatus).startsWith("您有可以抢的红包")) {
			assertTrue("no grab offered", System.currentTimeMillis() < end);
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
	}

	@Test
	public void grabWhileReadingThenSeeWhoGrabbedAndTipWithIt() throws Exception {
		signIn("reader01");
		final NovelReadOnlineActivity r = read("1001");
		// The packet starts in four seconds and holds 100 in 2 shares, so the countdown reads
		// 00:00 to 00:04 and one grab yields 50.
		Money.RedPacket packet = money().sendRedPacket("author01", "1001", System.currentTimeMillis() + 4000, 100, 2, "新年快乐");
		startPolling();
		waitFor(() -> text(r, R.id.tvStatus).equals("距离下一个红包还有"));
		assertEquals(View.VISIBLE, r.findViewById(R.id.redPacket).getVisibility());
		assertTrue(text(r, R.id.tvRestTime).matches("00:0[0-4]"));
		waitForGrab(r);

		r.findViewById(R.id.llRedPacket).performClick();
		waitForToast("您抢到红包啦");
		assertEquals("来自“南山客”的红包", text(r, R.id.tvName));
		// The balance of 500 plus one 50 share of the 100 packet.
		assertEquals(550, serverUser("reader01").fee);
		assertEquals(1, packet.grabs.size());

		r.findViewById(R.id.llGrabed).performClick();
		Intent detail = waitForStart(RedPacketListActivity.class);
		assertEquals(View.GONE, r.findViewById(R.id.redPacket).getVisibility());
		// polling starts again; the packet this user has grabbed is not offered again
		startPolling();
		// After settling, book 1001's queue of times must be empty, because the packet this user
		// grabbed is left out.
		settle(500);
		assertTrue(ChatReaderApplication.times.get("1001").isEmpty());

		final RedPacketListActivity d = launch(RedPacketListActivity.class, detail);
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.tvRedpacket).length() > 0);
		assertEquals("50", text(d.getWindow().getDecorView(), R.id.tvFee));
		assertEquals("共100米粒，2个红包，已领取1个", text(d.getWindow().getDecorView(), R.id.tvRedpacket));
		assertEquals("麦田读者|" + packet.grabs.get(0).receivetime + "|50米粒",
				rows((ListView) d.findViewById(R.id.lvRedPacket)).get(1));
		d.findViewById(R.id.llUse).performClick();
		assertTrue(d.isFinishing());
		waitFor(() -> r.findViewById(R.id.llCover).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aPacketGoneBeforeTheTapShowsItsAuthorAndTheCoverCloses() throws Exception {
		signIn("author02");
		// Its start is already in the past, so the first poll can offer it.
		Money.RedPacket packet = money().sendRedPacket("author01", "1001", System.currentTimeMillis() - 1000, 60, 1, "先到先得");
		final NovelReadOnlineActivity r = read("1001");
		startPolling();
		waitForGrab(r);
		// another reader takes the only share first
		Money.Grab other = new Money.Grab();
		other.username = "reader02";
		other.fee = 60;
		// A grab added on the server after the offer and before the tap uses up the only share, so
		// author02's balance must stay at 0.
		packet.grabs.add(other);

		r.findViewById(R.id.llRedPacket).performClick();
		waitForToast("您来晚了一步，红包已经被抢完啦");
		assertEquals(View.VISIBLE, r.findViewById(R.id.llNoGrabed).getVisibility());
		assertEquals("来自“南山客”的红包", text(r, R.id.tvName1));
		assertEquals(0, serverUser("author02").fee);
		r.findViewById(R.id.rlCover).performClick();
		assertEquals(View.GONE, r.findViewById(R.id.rlCover).getVisibility());
	}

	@Test
	public void myRedPacketsListByPageAndOpenOne() throws Exception {
		signIn("reader02");
		HomeActivity me = meTab();
		me.findViewById(R.id.rl_myredpacket).performClick();
		opened(MyRedPacketListActivity.class);
		waitForToast("您还没有红包");

		signIn("reader01");
		Money.RedPacket last = null;
		// Eleven packets, each grabbed by reader01 for 10+i. The newest (i=10, 20) is listed first
		// and the oldest (i=0, 10) last.
		for (int i = 0; i < 11; i++) {
			Money.RedPacket p = money().sendRedPacket("author01", "1001", System.currentTimeMillis(), 30, 3, "第" + i + "个");
			Money.Grab g = new Money.Grab();
			g.username = "reader01";
			g.fee = 10 + i;
			g.receivetime = "2026-12-16 10:" + (10 + i) + ":00";
			p.grabs.add(g);
			last = p;
		}
		me = meTab();
		me.findViewById(R.id.rl_myredpacket).performClick();
		MyRedPacketListActivity mine = opened(MyRedPacketListActivity.class);
		final XListView list = (XListView) mine.findViewById(R.id.lvRedPacket);
		// Ten rows on the first page plus a header and a footer make 12; the second page adds the
		// last packet, for 13.
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("20米粒红包|2026-12-16 10:20:00", rows(list).get(1));
		loadMore(list);
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals("10米粒红包|2026-12-16 10:10:00", rows(list).get(11));

		// Position 1 is the newest packet, i=10, whose info, grabbed flag and show flag travel in
		// the intent.
		list.performItemClick(null, 1, 0);
		Intent open = waitForStart(RedPacketListActivity.class);
		assertEquals("第10个", ((RedPacketInfo) open.getSerializableExtra("info")).description);
		assertTrue(open.getBooleanExtra("isGrabed", false));
		assertFalse(open.getBooleanExtra("isShow", true));

		// who grabbed a packet many shared, page by page to the last
		for (int i = 0; i < 24; i++) {
			Money.Grab g = new Money.Grab();
			g.username = "reader02";
			g.fee = 1;
			g.receivetime = "2026-12-16 11:00:00";
			last.grabs.add(g);
		}
		// last is that same packet, now with 25 grabs; pages of ten give 12, then 22, then 27
		// rows, counting the header and footer.
		final XListView grabbed = (XListView) launch(RedPacketListActivity.class, open).findViewById(R.id.lvRedPacket);
		waitFor(() -> grabbed.getAdapter().getCount() == 12);
		loadMore(grabbed);
		waitFor(() -> grabbed.getAdapter().getCount() == 22);
		loadMore(grabbed);
		waitFor(() -> grabbed.getAdapter().getCount() == 27);
	}

	@Test
	public void aTipAnnouncedByPushPlaysItsPropWhileReading() throws Exception {
		signIn("reader01");
		final NovelReadOnlineActivity r = read("1001");
		push("type=props&bookid=1001&nickname=书虫小米&count=3&name=饭团");
		// The prop announcement for the open book plays the reward animation with the sender, the
		// book title, the count and the prop name.
		waitFor(() -> r.findViewById(R.id.ivRewardFinish).getVisibility() == View.VISIBLE);
		assertEquals("“书虫小米”赏了《麦田里的风》3个  “饭团”", text(r, R.id.tvRewardValue));
		push("type=props&bookid=1001&nickname=书虫小米&count=1&name=糖葫芦");
		// The second announcement is expected as a toast naming its prop.
		waitForToast("作者收到打赏：“糖葫芦” 一个");
	}

	/** A pass-through message as the push service hands it to the app. */
	private static void push(String payload) {
		// Setting the package keeps the broadcast inside the app; the payload goes as bytes, as
		// the push service hands it over.
		Intent in = new Intent("com.igexin.sdk.action.wheatreader");
		in.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		in.putExtra("action", 10001);
		in.putExtra("payload", payload.getBytes());
		RuntimeEnvironment.getApplication().sendBroadcast(in);
	}
}
