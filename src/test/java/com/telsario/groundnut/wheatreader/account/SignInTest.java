/*
 * Exercises LoginActivity's third-party buttons; ShareSDK.setNextActionResultForTest decides
 * whether the next authorization errors or cancels, and without it the authorization succeeds. A
 * success finishes LoginActivity, sets ChatReaderApplication.isLogin and userInfo, stores a server
 * account keyed by the platform's open id, and saves the user in UserDao. The first test then
 * clears the in-memory login and starts LoadingActivity again to check the silent sign-in. The
 * second test checks that a repeated WeChat sign-in reuses the same server account.
 */
package com.telsario.groundnut.wheatreader.account;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.groundnut.wheatreader.activity.LoadingActivity;
import com.telsario.groundnut.wheatreader.activity.LoginActivity;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.dao.UserDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.sharesdk.framework.ShareSDK;
import stub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Third-party sign-in from the Me tab's prompt, and the silent sign-in with the platform at the next start. */
public class SignInTest extends AccountTestBase {

	@Test
	public void qqSignInFromTheMeTabThenSilentlyAtNextStart() throws Exception {
		HomeActivity home = meTab();
		TextView prompt = (TextView) home.findViewById(R.id.tv_nologinid);
		assertEquals("请先登录", prompt.getText().toString());
		// Before sign-in the logged-in panel is hidden and only the prompt shows; clicking the
		// prompt starts LoginActivity, which is then launched from the captured intent.
		assertEquals(View.GONE, home.findViewById(R.id.rl_login).getVisibility());
		prompt.performClick();
		LoginActivity login = launch(LoginActivity.class, waitForStart(LoginActivity.class));
		login.findViewById(R.id.tvQQ).performClick();
		waitFor(() -> login.isFinishing());
		assertEquals("登录成功", toast());
		UserInfo me = ChatReaderApplication.userInfo;
		assertTrue(ChatReaderApplication.isLogin);
		Store.User u = server.store.user(me.username);
		assertEquals(me.openId, u.openIds.get("qq"));
		// lastLoginType "1" is what the QQ sign-in stores in the local user, and the later silent
		// start reports platform "qq".
		assertEquals("1", UserDao.getInstance(RuntimeEnvironment.getApplication()).getUser().lastLoginType);
		// the Me tab shows the account
		waitFor(() -> home.findViewById(R.id.rl_login).getVisibility() == View.VISIBLE);
		assertEquals(u.nickname, ((TextView) home.findViewById(R.id.PersonalLoginName)).getText().toString());

		// the next start signs in again with Platform/Token/OpenId
		ChatReaderApplication.userInfo = new UserInfo();
		ChatReaderApplication.isLogin = false;
		notFirstStart();
		launch(LoadingActivity.class, new Intent());
		waitFor(() -> ChatReaderApplication.isLogin);
		assertEquals(u.username, ChatReaderApplication.userInfo.username);
		assertEquals("qq", ChatReaderApplication.userInfo.platform);
	}

	@Test
	public void failedOrCancelledAuthorizationKeepsTheUserOut() throws Exception {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		ShareSDK.setNextActionResultForTest(ShareSDK.RESULT_ERROR);
		login.findViewById(R.id.tvWeibo).performClick();
		// The button is disabled while authorization runs, so a second click starts nothing, and
		// it is enabled again once authorization fails.
		assertFalse(login.findViewById(R.id.tvWeibo).isEnabled());
		waitFor(() -> "登录失败".equals(toast()));
		assertTrue(login.findViewById(R.id.tvWeibo).isEnabled());
		ShareSDK.setNextActionResultForTest(ShareSDK.RESULT_CANCEL);
		login.findViewById(R.id.tvWechat).performClick();
		// A cancel gives no toast to wait for, so the wait is for the button to be enabled again.
		waitFor(() -> login.findViewById(R.id.tvWechat).isEnabled());
		assertFalse(ChatReaderApplication.isLogin);
		assertFalse(login.isFinishing());
		// then WeChat works, and the account it made stays the same on a second sign-in
		login.findViewById(R.id.tvWechat).performClick();
		waitFor(() -> login.isFinishing());
		// Counts users after the first WeChat sign-in; the second sign-in must not add one, and
		// the account's username is "wechat_" plus the open id.
		int users = server.store.users.size();
		LoginActivity again = launch(LoginActivity.class, new Intent());
		again.findViewById(R.id.tvWechat).performClick();
		waitFor(() -> again.isFinishing());
		assertEquals(users, server.store.users.size());
		assertNotNull(server.store.user("wechat_" + ChatReaderApplication.userInfo.openId));
	}
}
