/*
 * Shows a QR code that lets another device log in as the current user, and waits up to a minute
 * for that device to act on it. initView makes a random token and puts it, with the username as
 * openid, into the image, then registers the pair with the server. initData then starts a
 * 60-second countdown that polls the server for the code's state. When the server answers "wait",
 * QrLoginActivity opens for the user to confirm, and its result decides in onActivityResult
 * whether this screen closes. openid, token and isShow are shared by the timer callbacks, the
 * request callbacks and onDestroy.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.http.request.GetQrcodeStateRequest;
import com.telsario.groundnut.wheatreader.http.request.ThirdAuthRegisterRequest;
import com.telsario.groundnut.wheatreader.utils.QRCodeUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

import java.security.SecureRandom;

public class QrShowActivity extends BaseActivity {

    public static void LauncherActivity(Context context, Parcelable parcelable) {
        Intent intent = new Intent(context, QrShowActivity.class);
        intent.putExtra("bitmap", parcelable);
        context.startActivity(intent);
    }

    public static void LauncherActivity(Context context) {
        Intent intent = new Intent(context, QrShowActivity.class);
        context.startActivity(intent);
    }

    private CountDownTimer timeDown;
    private String openid;
    private String token;
    private boolean isShow = false;

    private ImageView iv_qrcode;
    private TextView tv_time;

    private void initData() {
        // 60秒倒计时，每5秒查询一次二维码状态
        timeDown = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.i("CountDownTimer", "TimeDownUtils....onTick....." + millisUntilFinished / 1000);
                String timedwon = String.format(getResources().getString(R.string.timedown_qrcode), millisUntilFinished / 1000);
                tv_time.setText(Html.fromHtml(timedwon));

                // Remaining seconds are floored, so a tick at 55,400 ms gives 55, which is
                // divisible by 5 and polls, while 54,400 ms gives 54 and does not; about one tick
                // in five polls. isShow stops polling once the confirm screen has opened, and
                // nothing here sets it back to false, so no further polls follow a cancel.
                if ((millisUntilFinished / 1000) % 5 ==0 && !isShow) {
                    GetQrcodeStateRequest getQrcodeStateRequest = new GetQrcodeStateRequest();
                    RequestParams requestParams = new RequestParams();
                    requestParams.add("Token", token);
                    requestParams.add("OpenId", openid);
                    getQrcodeStateRequest.post("http://if.readerhost.example/User/Auth/Qr/ConfirmWait.aspx", requestParams, new GetQrcodeStateRequest.GetQrcodeStateListener() {
                        @Override
                        public void success(int statusCode, String qrcodeshowState, String shortua) {
                            if ("wait".equals(qrcodeshowState)) {
                                Intent intent = new Intent(QrShowActivity.this, QrLoginActivity.class);
                                intent.putExtra("token", token);
                                intent.putExtra("openid", openid);
                                intent.putExtra("shortua", shortua);
                                // Request code 1 must match the check in onActivityResult, and
                                // isShow is set right after so the next multiple-of-five tick does
                                // not open a second confirm screen.
                                startActivityForResult(intent, 1);
                                isShow = true;
                            }
                        }

                        @Override
                        public void fail(int statusCode, String statusMsg) {
                            ToolUtil.Toast(getApplicationContext(), statusMsg);
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                Log.i("CountDownTimer", "TimeDownUtils....onFinish.....");
                ToolUtil.Toast(getApplicationContext(), "已过时，请重新生成二维码！");
                openid = "";
                token = "";
                finish();
            }
        };
        timeDown.start();
    }

    private void initListeners() {

    }

    private void initView() {
        Bitmap bitmap = (Bitmap) getIntent().getParcelableExtra("bitmap");
        // Requires a signed-in user, since userInfo is dereferenced here and again in
        // registerQrCode.
        openid = ChatReaderApplication.userInfo.username;
        // Masking with Long.MAX_VALUE clears the sign bit, so the token is a non-negative decimal
        // string between 0 and 9223372036854775807.
        token = String.valueOf(new SecureRandom().nextLong() & Long.MAX_VALUE);

        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        tv_time = (TextView) findViewById(R.id.tv_time);
        String timedwon = String.format(getResources().getString(R.string.timedown_qrcode), 60);
        tv_time.setText(timedwon);

        tvTitle.setText("账号二维码");

        // Without a bitmap extra, as from the launcher overload that takes none, the default head
        // image is used instead; both branches encode the same "openid:...,token:..." text at 400
        // by 400.
        if (bitmap != null) {
            bitmap = ToolUtil.getRoundedCornerBitmap(bitmap, 2f);
            Bitmap qr_bitmap = QRCodeUtil.createToBitmap("openid:" + openid + ",token:" + token, 400, 400, bitmap);
            iv_qrcode.setImageBitmap(qr_bitmap);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_defualt);
            bitmap = ToolUtil.getRoundedCornerBitmap(bitmap, 2f);
            Bitmap qr_bitmap = QRCodeUtil.createToBitmap("openid:" + openid + ",token:" + token, 400, 400, bitmap);
            iv_qrcode.setImageBitmap(qr_bitmap);
        }
		//第一次，注册二维码所有者信息
        registerQrCode(openid, token);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on results from QrLoginActivity, which returns code 2; a confirmed login
        // closes this screen, while a cancel keeps the code on screen and shows a toast.
        if (data != null && requestCode == 1 & resultCode == 2) {
            if (data.getBooleanExtra("islogin", false)) {
                finish();
            } else {
                ToolUtil.Toast(getApplicationContext(), "您取消了登录，请重新生成二维码！");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrshow, true);

        initView();
        initListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onTick and onFinish from running after the activity is gone; timeDown
        // was created in initData during onCreate.
        timeDown.cancel();
        openid = "";
        token = "";
    }

    /**
     * The server's answer reaches the user only on failure, as a toast with the status code and
     * message; success is silent.
     */
    public void registerQrCode(String openid, String token) {
        ThirdAuthRegisterRequest thirdAuthRegisterRequest = new ThirdAuthRegisterRequest();
        thirdAuthRegisterRequest.post(ChatReaderApplication.userInfo.icon, ChatReaderApplication.userInfo.nickname, ChatReaderApplication.userInfo.username, "qrcode", openid, token, new ThirdAuthRegisterRequest.ThirdAuthRegisterListener() {
            @Override
            public void success(int statusCode, String statusMsg) {

            }

            @Override
            public void fail(int statusCode, String statusMsg) {
                ToolUtil.Toast(getApplicationContext(), "statusCode:" + statusCode + ";statusMsg:" + statusMsg);
            }
        });
    }

    public void registerQrCode_old(String openid, String token) {
        ThirdAuthRegisterRequest thirdAuthRegisterRequest = new ThirdAuthRegisterRequest();
        thirdAuthRegisterRequest.post(ChatReaderApplication.userInfo.icon, ChatReaderApplication.userInfo.nickname, ChatReaderApplication.userInfo.phone, "", ChatReaderApplication.userInfo.username, "qrcode", openid, token, new ThirdAuthRegisterRequest.ThirdAuthRegisterListener() {
            @Override
            public void success(int statusCode, String statusMsg) {

            }

            @Override
            public void fail(int statusCode, String statusMsg) {
                ToolUtil.Toast(getApplicationContext(), "statusCode:" + statusCode + ";statusMsg:" + statusMsg);
            }
        });
    }

}
