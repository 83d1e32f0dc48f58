package com.telsario.groundnut.wheatreader.community;

import android.content.Intent;

import com.telsario.groundnut.wheatreader.AppTestBase;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.CommunityCenterActivity;

import com.telsario.pzlibrary.widget.XListView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import stub.Store;

/** Helpers of the community tests: a comment on the server, whether a list offers more, the community of 1001. */
abstract class CommunityTestBase extends AppTestBase {

	/** A comment someone wrote earlier, straight into the server's state. */
	protected Store.Comment comment(String username, String novelid, String message) {
		Store.Comment c = new Store.Comment();
		c.id = server.store.comments.size() + 1;
		c.username = username;
		c.novelid = novelid;
		c.message = message;
		c.addtime = "2026-12-16 09:00";
		server.store.comments.add(c);
		return c;
	}

	protected static boolean canLoadMore(XListView lv) throws Exception {
		Field f = XListView.class.getDeclaredField("mEnablePullLoad");
		f.setAccessible(true);
		return f.getBoolean(lv);
	}

	/** author01's community opened on 1001, its comments loaded. */
	protected CommunityCenterActivity community() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CommunityCenterActivity.class)
				.putExtra("authorId", "102").putExtra("novelId", "1001");
		final CommunityCenterActivity a = launch(CommunityCenterActivity.class, in);
		waitFor(() -> text(a, R.id.tvTitle1).equals("南山客的社区") && text(a, R.id.tvUserCommentCount).startsWith("书友互动"));
		settle(200);
		return a;
	}
}
