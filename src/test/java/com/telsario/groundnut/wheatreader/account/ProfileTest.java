package com.telsario.groundnut.wheatreader.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.BandphoneActivity;
import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.groundnut.wheatreader.activity.LoginActivity;
import com.telsario.groundnut.wheatreader.activity.LookIconActivity;
import com.telsario.groundnut.wheatreader.activity.PersonalActivity;
import com.telsario.groundnut.wheatreader.dao.UserDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stub.Accounts;
import stub.Store;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile and its edits, binding a phone, another user's profile, logging out and switching account. */
public class ProfileTest extends AccountTestBase {

	@Test
	public void editMyProfileFromTheMeTab() throws Exception {
		signIn("reader01");
		Store.User u = server.store.user("reader01");
		u.platforms.add("qq");
		PersonalActivity p = openMyProfile();
		waitFor(() -> "麦田读者".equals(text(p, R.id.tv_nickname)));
		assertEquals("女", text(p, R.id.tv_sex));
		assertEquals("13800000001", text(p, R.id.tv_tel));
		waitFor(() -> ((LinearLayout) p.findViewById(R.id.ll_bind)).getChildCount() == 2);

		p.findViewById(R.id.rl_nickname).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.tvHintMessage)).setText("新昵称");
		d.findViewById(R.id.btOK).performClick();
		waitFor(() -> "新昵称".equals(text(p, R.id.tv_nickname)));
		assertEquals("新昵称", u.nickname);

		p.findViewById(R.id.rl_sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.man).performClick();
		waitFor(() -> "男".equals(text(p, R.id.tv_sex)));
		assertEquals("male", u.sex);

		p.findViewById(R.id.rl_city).performClick();
		Dialog provinces = ShadowDialog.getLatestDialog();
		provinces.findViewById(R.id.btOK).performClick();
		assertEquals("请选择省份！", toast());
		ListView list = (ListView) provinces.findViewById(R.id.groupListView);
		list.performItemClick(null, 3, 3);
		provinces.findViewById(R.id.btOK).performClick();
		Dialog cities = ShadowDialog.getLatestDialog();
		((ListView) cities.findViewById(R.id.groupListView)).performItemClick(null, 0, 0);
		cities.findViewById(R.id.btOK).performClick();
		waitFor(() -> "浙江杭州".equals(u.city));
		assertEquals("浙江杭州", text(p, R.id.tv_city));

		p.findViewById(R.id.rl_introduce).performClick();
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.tvHintMessage)).setText("只读好书");
		d.findViewById(R.id.btOK).performClick();
		waitFor(() -> "只读好书".equals(u.introduce));

		// head image: the gallery, the crop, then the upload
		p.findViewById(R.id.rl_headicon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btOK).performClick();
		ShadowActivity sp = shadowOf(p);
		Intent pick = sp.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		sp.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = sp.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		sp.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
		waitFor(() -> "修改头像成功！".equals(toast()));
		assertTrue(u.icon.startsWith("http://img.example/files/head_101_"));
	}

	@Test
	public void aProfileThatFailsToLoadSaysSoAndItsPhoneRowWaits() throws Exception {
		signIn("reader01");
		HomeActivity home = meTab();
		server.route("User/I/Detail.aspx", c -> StubServer.result(0, "用户不存在"));
		PersonalActivity p = openMyProfile(home);
		waitFor(() -> "失败".equals(toast()));
		p.findViewById(R.id.tv_tel).performClick();
		assertFalse(p.isFinishing());
	}

	@Test
	public void bindAPhoneFromMyProfile() throws Exception {
		signIn("reader02");
		PersonalActivity p = openMyProfile();
		waitFor(() -> "未绑定".equals(text(p, R.id.tv_tel)));
		p.findViewById(R.id.tv_tel).performClick();
		Intent started = shadowOf(p).getNextStartedActivityForResult().intent;
		BandphoneActivity b = launch(BandphoneActivity.class, started);
		assertEquals("绑定手机号", text(b, R.id.tvTitle));
		b.findViewById(R.id.btnSure).performClick();
		assertEquals("请输入手机号！", toast());
		((EditText) b.findViewById(R.id.etPhone)).setText("13900000002");
		b.findViewById(R.id.tvGetcode).performClick();
		waitFor(() -> "请查收验证码〜".equals(toast()));
		((EditText) b.findViewById(R.id.etPass)).setText("222222");
		((EditText) b.findViewById(R.id.etVcode)).setText("000000x");
		b.findViewById(R.id.btnSure).performClick();
		waitFor(() -> "验证码错误".equals(toast()));
		((EditText) b.findViewById(R.id.etVcode)).setText(Accounts.sentCode("register", "13900000002"));
		b.findViewById(R.id.btnSure).performClick();
		waitFor(() -> b.isFinishing());
		assertEquals("绑定手机号成功", toast());
		Store.User u = server.store.user("reader02");
		assertEquals("13900000002", u.phone);
		assertEquals("222222", u.pwd);
		shadowOf(p).receiveResult(started, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		assertEquals("13900000002", text(p, R.id.tv_tel));
		// a number bound to an account cannot be bound again
		BandphoneActivity again = launch(BandphoneActivity.class, new Intent());
		((EditText) again.findViewById(R.id.etPhone)).setText("13900000002");
		again.findViewById(R.id.tvGetcode).performClick();
		waitFor(() -> "该手机号已绑定其他账号".equals(toast()));
	}

	@Test
	public void anotherUsersProfileIsReadOnlyAndHeadImageEnlarges() throws Exception {
		PersonalActivity p = launch(PersonalActivity.class, new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class)
				.putExtra("type", 0).putExtra("username", "author01"));
		waitFor(() -> "南山客".equals(text(p, R.id.tv_nickname)));
		assertEquals("男", text(p, R.id.tv_sex));
		assertEquals("北京", text(p, R.id.tv_city));
		assertEquals("写故事的人", text(p, R.id.tv_introduce_show));
		assertFalse(p.findViewById(R.id.tv_nickname).hasOnClickListeners());
		assertNull(p.findViewById(R.id.btnExit));

		LookIconActivity look = launch(LookIconActivity.class, new Intent(RuntimeEnvironment.getApplication(), LookIconActivity.class).putExtra("url", ""));
		View icon = look.findViewById(R.id.icon);
		assertEquals(R.drawable.head_defualt, shadowOf(((android.widget.ImageView) icon).getDrawable()).getCreatedFromResId());
		icon.performClick();
		assertTrue(look.isFinishing());
	}

	@Test
	public void logOutAndSwitchAccount() throws Exception {
		signIn("reader01");
		HomeActivity home = meTab();
		PersonalActivity p = openMyProfile(home);
		p.findViewById(R.id.rl_userset).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.changeUser).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());

		p.findViewById(R.id.btnExit).performClick();
		waitFor(() -> home.findViewById(R.id.rl_nologin).getVisibility() == View.VISIBLE);
		assertTrue(p.isFinishing());
		assertFalse(ChatReaderApplication.isLogin);
		assertEquals(View.GONE, home.findViewById(R.id.rl_login).getVisibility());
		assertNull(UserDao.getInstance(RuntimeEnvironment.getApplication()).getUser());
	}

	@Test
	public void signingOutBeforeTheMeTabHasLoadedMyShelfStillSignsOut() throws Exception {
		signIn("reader01");
		server.route("User/I/Detail.aspx", c -> StubServer.result(0, "用户不存在"));
		HomeActivity home = meTab();
		openMyProfile(home).findViewById(R.id.btnExit).performClick();
		waitFor(() -> home.findViewById(R.id.rl_nologin).getVisibility() == View.VISIBLE);
		assertFalse(ChatReaderApplication.isLogin);
	}

	private PersonalActivity openMyProfile() throws Exception {
		return openMyProfile(meTab());
	}

	private PersonalActivity openMyProfile(HomeActivity home) throws Exception {
		home.findViewById(R.id.PersonalLoginLayout).performClick();
		return launch(PersonalActivity.class, waitForStart(PersonalActivity.class));
	}

}
