/*
 * Shows fixed contact details and turns taps into actions. The two chat entries open a chat link
 * with ACTION_VIEW, the phone entry opens the dialer, and a long press on the image copies a
 * bundled asset image to external storage. The chat intents ignore ActivityNotFoundException when
 * no app handles the link. The long-press handler checks that a storage path exists before calling
 * saveImg.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.pzlibrary.utils.BitmapUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener {

    public static void lancherActivity(Context context) {
        Intent intent = new Intent(context, ContactUsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus, true);
        ImageView ivIcon = (ImageView) findViewById(R.id.iv);
        TextView tvPhone = (TextView) findViewById(R.id.tvPhone);
        TextView tvQQ = (TextView) findViewById(R.id.tvQQ);
        TextView tvEmail = (TextView) findViewById(R.id.tvEmail);
        TextView tvBookReader = (TextView) findViewById(R.id.tvBookReader);
        TextView tvWorkTime = (TextView) findViewById(R.id.tvWorkTime);
        TextView tvWechat = (TextView) findViewById(R.id.tvWechat);
        // All contact values are fixed in code; the phone text matches the tel: number dialed in
        // onClick, so the two must change together.
        tvPhone.setText("010-55550100");
        tvQQ.setText("10000001");
        tvWorkTime.setText("周一到周五 9:00-5:30");
        tvEmail.setText("10000001@mail.example");
        tvBookReader.setText("10000003");
        tvWechat.setText("示例阅读（examplereader）");
        tvPhone.setOnClickListener(this);
        tvQQ.setOnClickListener(this);
        // Only the image reacts to a long press; the email, work time and other account rows are
        // display only.
        ivIcon.setOnLongClickListener(this);
        tvBookReader.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The two chat entries differ only by the uin in the link.
        case R.id.tvQQ:
            Intent intent0 = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=10000002"));
            try {
                startActivity(intent0);
            } catch (ActivityNotFoundException e) {
                // No installed app handles the chat link.
            }
            break;
        case R.id.tvBookReader:
            Intent intent1 = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=10000003"));
            try {
                startActivity(intent1);
            } catch (ActivityNotFoundException e) {
                // No installed app handles the chat link.
            }
            break;
        case R.id.tvPhone:
            Intent intent2 = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:010-55550100"));
            // The dial intent sets FLAG_ACTIVITY_NEW_TASK and, unlike the chat intents, is not
            // wrapped in a try block.
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent2);
            break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
        case R.id.iv:
            if (StringUtil.isBlank(BitmapUtil.getSDCardPath())) {
                ToolUtil.Toast(this, "没有SD卡，无法保存图片");
            } else {
                saveImg();
            }
            break;
        }
        // Returns true for every view, so the long press is consumed.
        return true;
    }

    /**
     * Copies the asset in 5 KB chunks to a fixed file name under downloadimg in the storage path,
     * creating directories as needed. FileOutputStream truncates an existing file, so a second
     * save overwrites the first. Any exception shows the failure toast, and finally closes both
     * streams while ignoring close errors.
     */
    private void saveImg() {
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = getResources().getAssets().open(
                    "icon_contact_wechat.jpg");
            String path = BitmapUtil.getSDCardPath()
                    + "/GroundNutReader/downloadimg/";
            File fileDir = new File(path);
            String dir = path + "wechat" + ".jpg";
            File f = new File(dir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            if (!f.exists()) {
                f.createNewFile();
            }
            out = new BufferedOutputStream(
                    new FileOutputStream(f));

            byte[] buf = new byte[5 * 1024];
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            ToolUtil.Toast(this, "图片保存路径" + dir);
        } catch (Exception e) {
            ToolUtil.Toast(this, "保存图片失败");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
