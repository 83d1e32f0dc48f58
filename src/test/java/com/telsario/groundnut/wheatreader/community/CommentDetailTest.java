/*
 * Follows a comment from the community list into CommentDetailActivity. It checks the like, the
 * reply and the answer to that reply against the stub server, then checks that a comment's
 * pictures open the full-screen pager. The detail page is built through an ActivityController
 * rather than launch, so that at the end it can be paused, stopped and destroyed and the community
 * row re-read. Assertions on store.comments and store.reminds rely on insertion order. Comments go
 * seeded comment at index 0, reply at 1, answer at 2. Reminds go like at 0, reply at 1, answer at
 * 2.
 */
package com.telsario.groundnut.wheatreader.community;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.CommentDetailActivity;
import com.telsario.groundnut.wheatreader.activity.CommunityCenterActivity;
import com.telsario.groundnut.wheatreader.activity.ImagePagerActivity;
import com.telsario.pzlibrary.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A comment's page from the community: its likers, replies to it and to a reply; its pictures. */
public class CommentDetailTest extends CommunityTestBase {

	@Test
	public void likeAndRepliesInTheDetail() throws Exception {
		// comment() gives this first seeded comment id 1: store size 0, plus one.
		final Store.Comment c = comment("reader02", "1001", "写得真好");
		signIn("reader01");
		final CommunityCenterActivity centre = community();
		final XListView list = (XListView) centre.findViewById(R.id.lvComment);
		// Only one comment exists, so findViewById reaches its row.
		list.findViewById(R.id.llItem).performClick();
		Intent in = waitForStart(CommentDetailActivity.class);
		// setup() takes the activity through create, start and resume. The controller is kept for
		// the teardown at the end.
		ActivityController<CommentDetailActivity> ctl = Robolectric.buildActivity(CommentDetailActivity.class, in).setup();
		final CommentDetailActivity d = ctl.get();
		assertEquals("写得真好", text(d, R.id.tvComment));
		assertEquals("用户评论(0)", text(d, R.id.tvUserCommentCount));

		d.findViewById(R.id.tvGood).performClick();
		// The like label and the one liker avatar are awaited together before the store is
		// checked.
		waitFor(() -> text(d, R.id.tvGood).equals("1个人点赞") && ((LinearLayout) d.findViewById(R.id.llGoodUsers)).getChildCount() == 1);
		assertTrue(c.likers.contains("reader01"));

		EditText edit = (EditText) d.findViewById(R.id.editComment);
		// The box is given focus, as a tap would, before the text is set and sent.
		shadowOf(d).setCurrentFocus(edit);
		edit.setText("谢谢分享");
		d.findViewById(R.id.tvSendComment).performClick();
		final XListView lv = (XListView) d.findViewById(R.id.lvComment);
		waitFor(() -> texts(lv).contains("谢谢分享"));
		assertEquals("用户评论(1)", text(d, R.id.tvUserCommentCount));
		// Index 1 is the reply just posted. Its replyTo must equal the seeded comment's id.
		Store.Comment reply = server.store.comments.get(1);
		assertEquals(c.id, reply.replyTo);
		assertEquals("reply", server.store.reminds.get(1).func_type);

		settle(500); // the new row's own replies load meanwhile
		signIn("reader02"); // the comment's writer answers the reply
		// The signed-in user is now the comment's writer. Reply on the new row addresses the
		// reply's writer, and the answer must carry the reply's id in toReply and remind reader01.
		lv.findViewById(R.id.tvReply).performClick();
		assertEquals("回复麦田读者:", edit.getHint().toString());
		edit.setText("不客气");
		d.findViewById(R.id.tvSendComment).performClick();
		// The row is null-checked first because the answer's content view may not exist yet.
		waitFor(() -> ((TextView) lv.findViewById(R.id.tvConent)) != null
				&& ((TextView) lv.findViewById(R.id.tvConent)).getText().toString().startsWith("书虫小米：回复@麦田读者：不客气"));
		assertEquals(reply.id, server.store.comments.get(2).toReply);
		assertEquals("reader01", server.store.reminds.get(2).username);
		assertEquals("用户评论(2)", text(d, R.id.tvUserCommentCount));

		ctl.pause().stop().destroy(); // back in the community, the row shows the new counts
		// The community row must now show 1 like and 2 replies.
		waitFor(() -> texts(list).containsAll(java.util.Arrays.asList("1", "2")));
	}

	@Test
	public void commentPicturesOpenFullScreen() throws Exception {
		Store.Comment c = comment("reader02", "1001", "看图");
		c.pictures.add("book.png");
		c.pictures.add("cover.png");
		GridView pics = (GridView) community().findViewById(R.id.gdPic);
		assertEquals(2, pics.getAdapter().getCount());
		// Position 1 selects the second picture. The pager receives index 1 and both full image
		// URLs in their added order.
		pics.performItemClick(null, 1, 0);
		Intent in = waitForStart(ImagePagerActivity.class);
		assertEquals(1, in.getIntExtra("image_index", -1));
		assertArrayEquals(new String[] { "http://img.example/files/book.png", "http://img.example/files/cover.png" },
				in.getStringArrayExtra("image_urls"));
	}
}
