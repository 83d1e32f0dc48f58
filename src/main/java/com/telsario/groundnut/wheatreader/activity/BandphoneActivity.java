/*
 * Binds a phone number to the logged-in account. The user first taps the get-code view, which
 * sends the phone to the validate-code endpoint. The user then fills in the password and code and
 * taps confirm, and register() posts them with the current username to the bind endpoint. On
 * success the screen returns RESULT_OK with the phone in a "phone" extra to the caller that
 * started it through lancherActivity.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.http.request.GetVcodeRequest;
import com.telsario.groundnut.wheatreader.http.request.RegisterRequest;
import com.telsario.groundnut.wheatreader.utils.CommonUtils;
import com.telsario.groundnut.wheatreader.utils.XorValue;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

public class BandphoneActivity extends BaseActivity implements View.OnClickListener {

	private EditText etPhone;
	private EditText etPass;
	private EditText etVcode;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvGetcode:
			// Only the phone is needed to request a code; the password and code fields are checked
			// only on confirm.
			if (StringUtil.isBlank(etPhone.getText().toString())) {
				ToolUtil.Toast(this, "请输入手机号！");
				return;
			}
			phone = etPhone.getText().toString();
			getVcode();
			break;
		case R.id.btnSure:
			if (StringUtil.isBlank(etPhone.getText().toString())) {
				ToolUtil.Toast(this, "请输入手机号！");
				return;
			}
			if (StringUtil.isBlank(etPass.getText().toString())) {
				ToolUtil.Toast(this, "请输入密码！");
				return;
			}
			if (StringUtil.isBlank(etVcode.getText().toString())) {
				ToolUtil.Toast(this, "请输入验证码！");
				return;
			}
			// Copied into fields here because getVcode and register read the fields, not the
			// views.
			phone = etPhone.getText().toString();
			pw = etPass.getText().toString();
			vCode = etVcode.getText().toString();
			register();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bandphone, true);
		initView();
		tvTitle.setText("绑定手机号");
		// register() reads uinfo.username, which is taken from the application-wide UserInfo when
		// the screen is created.
		uinfo = ChatReaderApplication.userInfo;
	}

	private void initView() {
		etPhone = (EditText) findViewById(R.id.etPhone);
		etPass = (EditText) findViewById(R.id.etPass);
		etVcode = (EditText) findViewById(R.id.etVcode);
		View btnSure = (View) findViewById(R.id.btnSure);
		btnSure.setOnClickListener(this);
		View tvGetcode = (View) findViewById(R.id.tvGetcode);
		tvGetcode.setOnClickListener(this);

	}

	public static void lancherActivity(Activity context, int requestCode) {
		Intent intent = new Intent(context, BandphoneActivity.class);
		// Uses startActivityForResult so the caller receives RESULT_OK and the bound phone in
		// onActivityResult.
		context.startActivityForResult(intent, requestCode);
	}

	private String phone;
	private String pw;
	private String vCode;
	private UserInfo uinfo;

	private void getVcode() {
		String url = "http://if.bookapi.example/User/ValidateCode.aspx";
		RequestParams rp = new RequestParams();
		// Sends the code type mapped to "register" in CommonUtils.VCODE_TYPES.
		rp.put("Type", CommonUtils.VCODE_TYPES.get("register"));
		rp.put("Phone", phone);
		GetVcodeRequest req = new GetVcodeRequest();
		req.post(url, rp, new GetVcodeRequest.GetVcodeListener() {
			@Override
			public void success(int errorCode, String errorMsg) {
				// errorCode 1 means the server accepted the request; any other code shows the
				// server's message.
				if (errorCode == 1) {
					ToolUtil.Toast(BandphoneActivity.this, "请查收验证码〜");

				} else {
					ToolUtil.Toast(BandphoneActivity.this, errorMsg);
				}
			}

			@Override
			public void fail(int statusCode, String errorMsg) {
				ToolUtil.Toast(BandphoneActivity.this, errorMsg);
			}
		});
	}

	private void register() {
		String url = "http://if.bookapi.example/User/I/BindPhone.aspx";
		RequestParams rp = new RequestParams();
		rp.put("ValidateCode", vCode);
		// The username and password are encoded by XorValue.getEncode with separate key strings
		// before sending, while the phone and code go as plain text.
		rp.put("UN", XorValue.getEncode(uinfo.username,
				"USER_LOGIN_KEY_PLACEHOLDER"));
		rp.put("PWD", XorValue.getEncode(pw, "PASSWORD_KEY_PLACEHOLDER"));
		rp.put("Phone", phone);
		RegisterRequest req = new RegisterRequest();
		req.post(url, rp, new RegisterRequest.RegisterListener() {
			@Override
			public void success(int errorCode, String errorMsg) {
				if (errorCode == 1) {
					ToolUtil.Toast(BandphoneActivity.this, "绑定手机号成功");
					Intent t = new Intent();
					// Returns the phone captured at confirm time so the caller can use it.
					t.putExtra("phone", phone);
					setResult(RESULT_OK, t);
					finish();
				} else {
					ToolUtil.Toast(BandphoneActivity.this, errorMsg);
				}
			}

			@Override
			public void fail(int statusCode, String errorMsg) {
				ToolUtil.Toast(BandphoneActivity.this, errorMsg);
			}
		});

	}

}
