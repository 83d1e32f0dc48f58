/*
 * Drives the app's push receiver with broadcasts on the push action, then checks what Home starts
 * on its next resume. Each push() sends action 10001 with a comma-separated payload as UTF-8 bytes
 * and lets the looper settle. Calling pause().resume() on the Home controller makes Home act on
 * the pending payload, and nextStarted() pops the intent it started. Those started intents form
 * one shared queue, so the queue is drained after setup and before any push. A later broadcast
 * with action 10002 carries a client id, which ends up in CommonUtils.CLIENTID.
 */
package com.telsario.groundnut.wheatreader.account;

import android.content.Intent;

import com.telsario.groundnut.wheatreader.activity.BookDetailActivity;
import com.telsario.groundnut.wheatreader.activity.CommunityCenterActivity;
import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.groundnut.wheatreader.activity.NovelReadOnlineActivity;
import com.telsario.groundnut.wheatreader.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Getui push messages: the payload's target opens when Home resumes; the client id is kept. */
public class PushTest extends AccountTestBase {

	@Test
	public void payloadsOpenBookDetailReaderAndCommunityOnHomesNextResume() throws Exception {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		settle(100);
		while (nextStarted() != null) ;
		// The first field picks the kind of target (2 gives the book page here) and the second
		// field arrives as the "bid" extra.
		push("2,1001");
		home.pause().resume();
		Intent detail = nextStarted();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("bid"));
		push("3,1002");
		home.pause().resume();
		Intent reader = nextStarted();
		assertEquals(NovelReadOnlineActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("getui", reader.getStringExtra("tag"));
		// A three-field payload: kind 4 opens the community screen, and the asserts show that the
		// last field, 1001, becomes "novelId".
		push("4,102,1001");
		home.pause().resume();
		Intent community = nextStarted();
		assertEquals(CommunityCenterActivity.class.getName(), community.getComponent().getClassName());
		assertEquals("1001", community.getStringExtra("novelId"));
		// shown once; a bad payload opens nothing
		push("x,1");
		home.pause().resume();
		assertNull(nextStarted());

		// Action 10002 carries the client id; unlike a push it needs no Home resume, only the
		// broadcast and a settle.
		Intent cid = new Intent("com.igexin.sdk.action.wheatreader").putExtra("action", 10002).putExtra("clientid", "cid-42");
		RuntimeEnvironment.getApplication().sendBroadcast(cid);
		settle(50);
		assertEquals("cid-42", CommonUtils.CLIENTID);
	}

	/**
	 * Sends the payload as bytes rather than as a string extra, then runs the main looper for 50
	 * ms so the receiver has stored the payload before the caller resumes Home.
	 */
	private static void push(String payload) throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.igexin.sdk.action.wheatreader")
				.putExtra("action", 10001).putExtra("payload", payload.getBytes("UTF-8")));
		settle(50);
	}
}
