/*
 * Confirms or rejects a QR-code login for the signed-in user and reports the answer back to the
 * screen that started it. The token, openid and shortua extras come from QrShowActivity. onCreate
 * must run initView before initListeners and initData, because those use the views and fields it
 * sets. Both buttons post the answer through qrCodeOkLogin, and the caller gets result code 2 with
 * an "islogin" flag.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;
import com.telsario.groundnut.wheatreader.http.request.QrcodeLoginRequest;
import com.telsario.groundnut.wheatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

public class QrLoginActivity extends BaseActivity implements View.OnClickListener {

    public static void LauncherActivity(Context context) {
        Intent intent = new Intent(context, QrLoginActivity.class);
        context.startActivity(intent);
    }

    private String openid;
    private String token;
    private String shortua;

    private ImageView iv_icon;
    private TextView tv_name, tv_phonetype;
    private Button bt_login, bt_cancel;

    private void initData() {
        ImageTools.setHeadImage(iv_icon, ChatReaderApplication.userInfo.icon);
        // Falls back to the username only when the nickname is exactly the empty string; a null
        // nickname is passed to setText unchanged.
        tv_name.setText("".equals(ChatReaderApplication.userInfo.nickname) ? ChatReaderApplication.userInfo.username : ChatReaderApplication.userInfo.nickname);
        tv_phonetype.setText(shortua + "确认登录");
    }

    private void initListeners() {
        bt_login.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
    }

    private void initView() {
        tvTitle.setText("二维码登录");

        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phonetype = (TextView) findViewById(R.id.tv_phonetype);
        bt_login = (Button) findViewById(R.id.bt_login);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);

        openid = getIntent().getStringExtra("openid");
        token = getIntent().getStringExtra("token");
        shortua = getIntent().getStringExtra("shortua");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrlogin, true);

        initView();
        initListeners();
        initData();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.bt_login:
                // No result is set here; the screen stays open until the post succeeds, so a
                // failed confirm leaves the user free to tap again.
                qrCodeOkLogin("ok");
                break;

            case R.id.bt_cancel:
                // Cancel reports back and finishes at once without waiting for the post, so the
                // post's outcome only shows up as a toast.
                qrCodeOkLogin("cancel");
                intent.putExtra("islogin", false);
                // Result code 2 is the value QrShowActivity checks, together with request code 1,
                // before it reads "islogin".
                setResult(2, intent);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * confirmOk is final so the callback can test it: on success only the "ok" answer closes the
     * screen with islogin true, while "cancel" just shows the server message.
     */
    private void qrCodeOkLogin(final String confirmOk) {
        QrcodeLoginRequest getQrcodeStateRequest = new QrcodeLoginRequest();
        RequestParams requestParams = new RequestParams();
        requestParams.add("Confirm", confirmOk);
        requestParams.add("Token", "".equals(token) ? "" : token);
        requestParams.add("OpenId", "".equals(openid) ? "" : openid);
        getQrcodeStateRequest.post("http://if.readerhost.example/User/Auth/Qr/ConfirmLogin.aspx", requestParams, new QrcodeLoginRequest.QrcodeLoginListener() {

            @Override
            public void success(int statusCode, String statusMsg) {
                ToolUtil.Toast(getApplicationContext(), statusMsg);
                if ("ok".equals(confirmOk)) {
                    Intent intent = new Intent();
                    intent.putExtra("islogin", true);
                    setResult(2, intent);
                    finish();
                }
            }

            @Override
            public void fail(int statusCode, String statusMsg) {
                ToolUtil.Toast(getApplicationContext(), statusMsg);
            }
        });
    }


    private void sendUserExitRecevicer() {
        Intent intent = new Intent(MineFragment.EXIT_LOGIN_ACTION);
        sendBroadcast(intent);
    }

}
