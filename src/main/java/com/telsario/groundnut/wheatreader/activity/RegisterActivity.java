/*
 * Registers the current app user by binding a phone number, and can also ask the server to send
 * that phone a verification code. A static launcher starts this screen for a result and keeps the
 * request code in a static field. onCreate picks up the application's shared user object. onClick
 * checks the form and copies the field text into member strings, which getVcode and register then
 * read to build their requests. When registration succeeds, the screen broadcasts a login-change
 * action, returns RESULT_OK and closes.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;
import com.telsario.groundnut.wheatreader.http.request.GetVcodeRequest;
import com.telsario.groundnut.wheatreader.http.request.RegisterRequest;
import com.telsario.groundnut.wheatreader.utils.CommonUtils;
import com.telsario.groundnut.wheatreader.utils.XorValue;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private Activity mActivity;
    private Context mContext;

    private Button btnRegister;
    private Button btnVcode;
    private ImageView ivSee;
    private ImageView ivHead;

    private EditText etPhone, etVcode, etPass, etNickName;
    private CheckBox cbAgree;

    private String phone, vCode, pw, nn;

    private UserInfo uinfo;
    /**
     * Static, so it holds the most recent request code across instances; onActivityResult compares
     * incoming codes against it.
     */
    private static int currRequstcode;

    public static void LauncherActivity(Activity activity,
            int requestCode) {
        // Stored before starting, so a later result carrying this same code can be recognised.
        currRequstcode = requestCode;
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * False means the password is masked; each ivSee tap flips it after switching the input type.
     */
    private Boolean isShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = RegisterActivity.this;
        mContext = RegisterActivity.this;
        setContentView(R.layout.activity_register, false);
        // register reads the username from this shared object, so it must be non-null by the time
        // registration is submitted.
        uinfo = ChatReaderApplication.userInfo;
        initView();
    }

    private void initView() {
        ivHead = (ImageView) findViewById(R.id.ivHead);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etVcode = (EditText) findViewById(R.id.etVcode);
        etPass = (EditText) findViewById(R.id.etPass);
        etNickName = (EditText) findViewById(R.id.etNickName);
        cbAgree = (CheckBox) findViewById(R.id.cbAgree);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnVcode = (Button) findViewById(R.id.btnVcode);
        ivSee = (ImageView) findViewById(R.id.ivSee);

        btnRegister.setOnClickListener(this);
        btnVcode.setOnClickListener(this);
        ivSee.setOnClickListener(this);

    }

    /**
     * Reads the phone field, which onClick sets just before calling here. The code type comes from
     * CommonUtils' map under the key "register". Server code 1 means the code was sent; any other
     * code, or a failure, shows the server's message instead.
     */
    private void getVcode() {
        RequestParams params = new RequestParams();
        params.put("Type", CommonUtils.VCODE_TYPES.get("register"));
        params.put("Phone", phone);
        new GetVcodeRequest().post("http://if.reader.example/User/ValidateCode.aspx", params,
                new GetVcodeRequest.GetVcodeListener() {

                    @Override
                    public void success(int code, String msg) {
                        if (code == 1) {
                            ToolUtil.Toast(mContext, "请查收验证码～");
                        } else {
                            ToolUtil.Toast(mContext, msg);
                        }
                    }

                    @Override
                    public void fail(int code, String msg) {
                        ToolUtil.Toast(mContext, msg);
                    }
                });
    }

    private void register() {
        RequestParams params = new RequestParams();
        params.put("ValidateCode", vCode);
        // Only the username and password go through XorValue.getEncode, each with its own fixed
        // key. Phone, code and nickname are sent exactly as typed.
        params.put("UN",
                XorValue.getEncode(uinfo.username, "USER_LOGIN_KEY_PLACEHOLDER"));
        params.put("NickName", nn);
        params.put("PWD", XorValue.getEncode(pw, "PASSWORD_KEY_PLACEHOLDER"));
        params.put("Phone", phone);

        new RegisterRequest().post("http://if.reader.example/User/I/BindPhone.aspx", params,
                new RegisterRequest.RegisterListener() {

                    @Override
                    public void success(int code, String msg) {
                        // Only code 1 counts as success. The broadcast is sent before finish() so
                        // listening screens refresh, then RESULT_OK reaches the launching
                        // activity.
                        if (code == 1) {
                            ToolUtil.Toast(mContext, "注册成功");
                            sendLoginBroad();
                            RegisterActivity.this.setResult(RESULT_OK);
                            finish();
                        } else {
                            ToolUtil.Toast(mContext, msg);
                        }
                    }

                    @Override
                    public void fail(int code, String msg) {
                        ToolUtil.Toast(mContext, msg);
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child result that has the stored request code and RESULT_OK is passed back with its
        // data; whatever the result, this screen then finishes.
        if (requestCode == currRequstcode && resultCode == RESULT_OK) {
            Log.i("TAG", "--------------ok--------------");
            setResult(RESULT_OK, data);
        }
        finish();
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnVcode:// 获取验证码
            if (StringUtil.isBlank(etPhone.getText().toString())) {
                ToolUtil.Toast(mContext, "请输入手机号！");
            } else {
                phone = etPhone.getText().toString();
                getVcode();
            }
            break;
        case R.id.ivSee:
            // When isShow is false the field switches to visible text, and the later flip makes
            // the next tap mask it again.
            if (!isShow) {
                etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            isShow = !isShow;
            break;
        case R.id.btnRegister:
            // Checks run top to bottom and stop at the first failure, so only one toast shows. The
            // register request goes out only when all four fields are filled and the agreement box
            // is ticked.
            if (StringUtil.isBlank(etPhone.getText().toString())) {
                ToolUtil.Toast(mContext, "请输入用户名！");
            } else if (StringUtil.isBlank(etVcode.getText().toString())) {
                ToolUtil.Toast(mContext, "请输入验证码！");
            } else if (StringUtil.isBlank(etPass.getText().toString())) {
                ToolUtil.Toast(mContext, "请输入密码！");

            } else if (StringUtil.isBlank(etNickName.getText().toString())) {
                ToolUtil.Toast(mContext, "请输入昵称！");

            } else if (cbAgree.isChecked() == false) {
                ToolUtil.Toast(mContext, "请选择同意服务协议！");

            } else {
                // Copied into fields here because register() reads these members, not the views.
                phone = etPhone.getText().toString();
                vCode = etVcode.getText().toString();
                pw = etPass.getText().toString();
                nn = etNickName.getText().toString();
                register();
            }
            break;
        }

    }

    /**
     * 发送广播页面刷新
     */
    public void sendLoginBroad() {
        // An implicit broadcast carrying MineFragment's action, with no extras.
        Intent intent = new Intent();
        intent.setAction(MineFragment.LOGIN_INFOCHANGE_ACTION);
        sendBroadcast(intent);
    }

}
