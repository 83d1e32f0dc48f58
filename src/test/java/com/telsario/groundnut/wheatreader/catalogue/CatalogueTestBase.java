package com.telsario.groundnut.wheatreader.catalogue;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.AppTestBase;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.BookDetailActivity;
import com.telsario.groundnut.wheatreader.bean.UserInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.Store;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the catalogue tests: a signed-in user, the latest toast, a book's page, a tip on the server. */
abstract class CatalogueTestBase extends AppTestBase {

	/** Lets a frame pass (the clock moves on), so views made visible or scrolled are laid out. */
	protected static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The book's page, once the server's detail has filled it. */
	protected static BookDetailActivity detail(String bid) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bid", bid);
		final BookDetailActivity a = launch(BookDetailActivity.class, in);
		waitFor(() -> a.findViewById(R.id.btnRead).isEnabled() && text(a, R.id.tvChapterName1).length() > 0);
		return a;
	}

	/** A tip as the server keeps one when a user rewards a book. */
	protected void tip(String username, String novelid, int fee) {
		Store.Tip t = new Store.Tip();
		t.username = username;
		t.novelid = novelid;
		t.authorname = server.store.book(novelid).author;
		t.propsid = "1";
		t.addtime = "2026-12-16 09:00";
		t.count = 1;
		t.fee = fee;
		server.store.tips.add(t);
	}
}
