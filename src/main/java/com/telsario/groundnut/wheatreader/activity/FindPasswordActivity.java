/*
 * Lets a user reset a password by phone: one button asks the server to send a verification code to
 * the entered number, and the find action submits phone, code and new password, the password
 * passed through XorValue.getEncode, to the reset endpoint. Each action first checks its fields
 * for blank input and toasts about the first one missing. An eye icon toggles whether the password
 * field shows its text. A successful reset shows the server's message and closes the screen; a
 * failure shows a fixed error toast and leaves the form for another try.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.http.request.ForgetPwdRequest;
import com.telsario.groundnut.wheatreader.http.request.GetVcodeRequest;
import com.telsario.groundnut.wheatreader.utils.CommonUtils;
import com.telsario.groundnut.wheatreader.utils.XorValue;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

/**
 * 找回密码
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
    private Activity mActivity;
    private Context mContext;

    private Button btnVcode;
    private ImageView ivHead, ivSee;
    private EditText etPhone, etVcode, etPass;
    private Button btnComplain;
    private TextView tvFind;

    /**
     * Copied from the input fields right before each request, so a request uses the text as it was
     * at click time.
     */
    private String phone, vCode, pw;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, FindPasswordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        setContentView(R.layout.activity_findpass,false);
        initView();
    }

    private void initView() {
        ivHead = (ImageView) findViewById(R.id.ivHead);

        etPhone = (EditText) findViewById(R.id.etPhone);
        etVcode = (EditText) findViewById(R.id.etVcode);
        etPass = (EditText) findViewById(R.id.etPass);
        btnComplain = (Button) findViewById(R.id.btnComplain);
        btnVcode = (Button) findViewById(R.id.btnVcode);
        ivSee = (ImageView) findViewById(R.id.ivSee);
        tvFind = (TextView) findViewById(R.id.tvFind);

        btnComplain.setOnClickListener(this);
        btnVcode.setOnClickListener(this);
        ivSee.setOnClickListener(this);
        tvFind.setOnClickListener(this);
    }

    /**
     * Flipped after every tap on ivSee; the first tap switches the field to visible text.
     */
    private Boolean isShow = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnVcode:
                // The break inside the if leaves the whole switch, so a blank phone sends no
                // request.
                if(StringUtil.isBlank(etPhone.getText().toString())){
                    ToolUtil.Toast(mContext, "请输入手机号！");
                    break;
                }else{
                    phone = etPhone.getText().toString();
                }
                getVcode();
                break;
            case R.id.ivSee:
                if (!isShow) {
                    // Setting the input type replaces the whole type, so the text class is set
                    // again together with the new variation.
                    etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                isShow = !isShow;
                break;
            case R.id.tvFind:
                // Checks run in order phone, code, password, and only the first blank field is
                // reported.
                if(StringUtil.isBlank(etPhone.getText().toString())){
                    ToolUtil.Toast(mContext, "请输入用户名！");
                    break;
                }
                if(StringUtil.isBlank(etVcode.getText().toString())){
                    ToolUtil.Toast(mContext, "请输入验证码！");
                    break;
                }
                if(StringUtil.isBlank(etPass.getText().toString())){
                    ToolUtil.Toast(mContext, "请输入密码！");
                    break;
                }
                // The values are read only after all three checks pass.
                phone = etPhone.getText().toString();
                vCode = etVcode.getText().toString();
                pw=etPass.getText().toString();
                findPassword();
                break;
            case R.id.btnComplain:
                // Only shows a toast; no request is made.
                ToolUtil.Toast(mContext, "账号申诉");
                break;
            default:
                break;
        }
    }

    /**
     * The Type value is looked up in CommonUtils.VCODE_TYPES under the key "forgetpassword". Both
     * outcomes just toast the server's message, and the button stays enabled, so each tap sends a
     * new request.
     */
    private void getVcode() {
        RequestParams params = new RequestParams();
        params.put("Type", CommonUtils.VCODE_TYPES.get("forgetpassword"));
        params.put("Phone", phone);
        GetVcodeRequest request = new GetVcodeRequest();
        request.post("http://if.reader.example/User/ValidateCode.aspx", params, new GetVcodeRequest.GetVcodeListener() {
            @Override
            public void success(int resultCode, String message) {
                ToolUtil.Toast(mContext, message);
            }

            @Override
            public void fail(int resultCode, String message) {
                ToolUtil.Toast(mContext, message);
            }
        });
    }

    /**
     * The password is sent under PWD only after XorValue.getEncode with a fixed key, and
     * resultCode is ignored in both callbacks; success toasts the server's message and finishes
     * the activity.
     */
    private void findPassword() {
        RequestParams params = new RequestParams();
        params.put("ValidateCode", vCode);
        params.put("Phone", phone);
        params.put("PWD", XorValue.getEncode(pw,"YOUR_PASSWORD_XOR_KEY"));
        ForgetPwdRequest request = new ForgetPwdRequest();
        request.post("http://if.reader.example/User/I/ForgetPwd.aspx", params, new ForgetPwdRequest.ForgetPwdListener() {
            @Override
            public void success(int resultCode, String message) {
                ToolUtil.Toast(mContext, message);
                FindPasswordActivity.this.finish();
            }

            @Override
            public void fail(int resultCode, String message) {
                ToolUtil.Toast(mContext, "您输入的信息有误！");
            }
        });
    }

}
