/*
 * Fills RegisterActivity and FindPasswordActivity field by field with type(), clicks their
 * buttons, then checks toasts, finishing, the result code and the server store's user records. The
 * valid SMS code is read back with Accounts.sentCode, keyed by purpose ("register" or
 * "forgetpassword") and phone, so a code must have been requested with btnVcode first. Checks
 * decided on the device are asserted at once; outcomes that need a server reply are awaited with
 * waitFor. The last test writes the reset credentials to UserDao and starts from LoadingActivity
 * to prove the new password signs in.
 */
package com.telsario.groundnut.wheatreader.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.FindPasswordActivity;
import com.telsario.groundnut.wheatreader.activity.LoadingActivity;
import com.telsario.groundnut.wheatreader.activity.RegisterActivity;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.dao.UserDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.Accounts;
import stub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone registration and the forgotten password, both through SMS codes the stand-in issued (no screen opens them: own launch methods). */
public class RegisterTest extends AccountTestBase {

	@Test
	public void registerAPhoneAccount() throws Exception {
		RegisterActivity r = launch(RegisterActivity.class, new Intent());
		type(r, R.id.etPhone, "13900000003");
		r.findViewById(R.id.btnVcode).performClick();
		// The code request is asynchronous; waiting for the confirmation toast ensures a code
		// exists before sentCode reads it.
		waitFor(() -> "请查收验证码～".equals(toast()));
		type(r, R.id.etVcode, Accounts.sentCode("register", "13900000003"));
		type(r, R.id.etPass, "333333");
		r.findViewById(R.id.btnRegister).performClick();
		// The nickname check runs before any request, so its toast is asserted without waiting;
		// phone, code and password are already filled, so this is the first rule that fails.
		assertEquals("请输入昵称！", toast());
		type(r, R.id.etNickName, "新读者");
		((CheckBox) r.findViewById(R.id.cbAgree)).setChecked(false);
		r.findViewById(R.id.btnRegister).performClick();
		assertEquals("请选择同意服务协议！", toast());
		((CheckBox) r.findViewById(R.id.cbAgree)).setChecked(true);
		r.findViewById(R.id.btnRegister).performClick();
		waitFor(() -> r.isFinishing());
		assertEquals("注册成功", toast());
		// RESULT_OK is what the screen that started RegisterActivity receives on success.
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		Store.User u = server.store.user("13900000003");
		assertEquals("新读者", u.nickname);
		assertEquals("333333", u.pwd);
	}

	@Test
	public void wrongSmsCodeIsRefused() throws Exception {
		// reader02's record is the one checked at the end: after the refused registration its
		// phone must still be empty.
		signIn("reader02");
		RegisterActivity r = launch(RegisterActivity.class, new Intent());
		type(r, R.id.etPhone, "13900000004");
		r.findViewById(R.id.btnVcode).performClick();
		waitFor(() -> "请查收验证码～".equals(toast()));
		// This code was not obtained from sentCode, so the server's reply is what decides the
		// outcome, hence the wait for its toast.
		type(r, R.id.etVcode, "12345x");
		type(r, R.id.etPass, "444444");
		type(r, R.id.etNickName, "小米");
		r.findViewById(R.id.btnRegister).performClick();
		waitFor(() -> "验证码错误".equals(toast()));
		assertFalse(r.isFinishing());
		assertEquals("", server.store.user("reader02").phone);
	}

	@Test
	public void resetAForgottenPasswordThenSignInWithIt() throws Exception {
		FindPasswordActivity f = launch(FindPasswordActivity.class, new Intent());
		type(f, R.id.etPhone, "13911112222");
		f.findViewById(R.id.btnVcode).performClick();
		// The server refuses a phone bound to no account before sending any code, and the same
		// screen then retries with the bound number whose owner, reader01, is checked later.
		waitFor(() -> "该手机号未绑定账号".equals(toast()));
		type(f, R.id.etPhone, "13800000001");
		f.findViewById(R.id.btnVcode).performClick();
		waitFor(() -> "验证码已发送".equals(toast()));
		type(f, R.id.etPass, "654321a");
		// A wrong code with a valid phone and password gives the generic error toast, and the
		// password stays unchanged until the issued code is typed.
		type(f, R.id.etVcode, "000000x");
		f.findViewById(R.id.tvFind).performClick();
		waitFor(() -> "您输入的信息有误！".equals(toast()));
		type(f, R.id.etVcode, Accounts.sentCode("forgetpassword", "13800000001"));
		f.findViewById(R.id.tvFind).performClick();
		waitFor(() -> f.isFinishing());
		assertEquals("654321a", server.store.user("reader01").pwd);
		// the new password signs in at the next start
		UserInfo stored = new UserInfo();
		stored.username = "reader01";
		stored.pwd = "654321a";
		UserDao.getInstance(RuntimeEnvironment.getApplication()).insertOrUpdateUser(stored);
		notFirstStart();
		launch(LoadingActivity.class, new Intent());
		waitFor(() -> ChatReaderApplication.isLogin);
		assertEquals("麦田读者", ChatReaderApplication.userInfo.nickname);
	}

	/**
	 * Replaces the field's whole text; the unchecked cast requires the id to belong to an
	 * EditText.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
