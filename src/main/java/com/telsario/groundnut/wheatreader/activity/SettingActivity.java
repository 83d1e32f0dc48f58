/*
 * Settings screen that shows the cache size, clears the cache, toggles push notifications per
 * user, opens the contact page and shows the app version. The cache size comes from walking the
 * novel cache directory and the application's image disk cache. The "0M" string returned when
 * nothing is found doubles as the empty signal that onClick checks before offering the confirm
 * dialog. Confirming dismisses the dialog, shows a loading indicator and deletes both directories
 * on a worker thread. That thread reports back through mHandler, so the toast and the refreshed
 * size are applied on the main thread.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.utils.CommonUtils;
import com.telsario.groundnut.wheatreader.utils.IGetuiPushUtil;
import com.telsario.groundnut.wheatreader.widget.SwitchButton;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.ToolUtil;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private Dialog cleanCacheDialog;
    private TextView tvversionName;
    private Context context;
    /**
     * Prefix of the preference key for the notification switch; the current username is appended,
     * so each account keeps its own setting.
     */
    public static final String SYSTEM_NOTIFY = "SYSTEM_NOTIFY_";

    public static void lancherActivity(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    /**
     * Created with the no-argument constructor during field initialisation on the main thread, so
     * it runs on the main looper; startClean's worker thread posts what 1 for success and 0 for
     * failure, and both paths first hide the loading indicator.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissLoading();
            if (msg.what == 1) {
                // On success the size label is recomputed rather than set to a fixed value, so it
                // shows whatever the deletion left behind.
                ToolUtil.Toast(SettingActivity.this, "清除缓存成功");
                ((TextView) findViewById(R.id.tvCacheSize)).setText(getCacheSize());
            } else {
                ToolUtil.Toast(SettingActivity.this, "清除缓存失败");
            }
        }
    };


    /**
     * Builds a new dialog on every call and keeps it in cleanCacheDialog; its OK and Cancel
     * buttons route back to this activity's onClick.
     */
    private void showCleanCacheDialog() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.clean_cache_dialog_layout, null);
        dialogView.findViewById(R.id.btCleanOK).setOnClickListener(this);
        dialogView.findViewById(R.id.btCleanCancel).setOnClickListener(this);
        cleanCacheDialog = new Dialog(this, R.style.hint_dialog_style);
        cleanCacheDialog.setContentView(dialogView);
        cleanCacheDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cleanCache:
                // getCacheSize returns exactly "0M" when storage is unmounted, when both caches
                // are missing or empty, or when measuring throws, so in all those cases only a
                // toast is shown and no dialog opens.
                if (getCacheSize().equals("0M")) {
                    ToolUtil.Toast(this, "暂无缓存数据!");
                } else {
                    showCleanCacheDialog();
                }
                break;
            case R.id.btCleanCancel:
                if (cleanCacheDialog != null && cleanCacheDialog.isShowing()) {
                    cleanCacheDialog.dismiss();
                }
                break;
            case R.id.btCleanOK:
                // The isShowing check means a tap on OK after the dialog is gone does not start
                // another clean.
                if (cleanCacheDialog != null && cleanCacheDialog.isShowing()) {
                    cleanCacheDialog.dismiss();
                    showLoading("清除缓存中...");
                    startClean();
                }
                break;
            case R.id.rl_contract:
                ContactUsActivity.lancherActivity(this);
                break;
            default:
                break;
        }
    }


    /**
     * Deletion can touch many files, so it runs off the main thread; the result is handed over
     * only as a message, never by touching views here.
     */
    private void startClean() {
        new Thread() {
            public void run() {
                super.run();
                if (cleanCache()) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * Returns false without deleting anything when external storage is not mounted; because of &&,
     * the image cache is deleted only if the novel cache deletion succeeded.
     */
    private boolean cleanCache() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File novelCache = new File(CommonUtils.NOVEL_CACHEPATH);
            File imageCache = ((ChatReaderApplication) getApplication()).imageDiskCache();
            return deleteDir(novelCache) && deleteDir(imageCache);
        } else {
            return false;
        }


    }

    /**
     * Depth-first: children are deleted before their parent so that File.delete, which removes
     * only empty directories, can succeed, and the first failing child aborts with false. A path
     * that does not exist counts as success, so an already cleared cache reports true.
     */
    static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            //递归删除目录中的子目录下
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        if (dir.exists()) {
            return dir.delete();
        }
        return true;
    }


    /**
     * Sums the novel cache and the image cache, each only if it exists; any exception while
     * measuring is printed and reported as "0M".
     */
    @SuppressLint("NewApi")
    private String getCacheSize() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File novelFile = new File(CommonUtils.NOVEL_CACHEPATH);
            long size = 0;
            try {
                if (novelFile.exists()) {
                    size = getFileSize(novelFile);
                }

                File imageFile = ((ChatReaderApplication)getApplication()).imageDiskCache();
                if (imageFile.exists()) {
                    size += getFileSize(imageFile);
                }


                if (size > 0) {
                    return FormetFileSize(size);
                } else {
                    return "0M";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "0M";
            }
        } else {
            return "0M";
        }
    }

    /**
     * Picks the unit by dividing by 1024 per step, and the "#.00" pattern always gives two
     * decimals: 512 gives "512.00B", 1536 gives 1536/1024 = 1.5 and so "1.50K", and 3,145,728
     * gives "3.00M".
     */
    public String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            fileSizeString = df.format((double) size / (1024 * 1024)) + "M";
        } else {
            fileSizeString = df.format((double) size / (1024 * 1024 * 1024)) + "G";
        }
        return fileSizeString;
    }

    /**
     * Recursively adds the length of every plain file under f; directories count only through
     * their contents. If listFiles returns null, the length access throws, which getCacheSize
     * catches.
     */
    public long getFileSize(File f) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting, true);
        tvTitle.setText("设置");
        // Must be set before getVersionName, which reaches the package manager through this field.
        context = this;
        SwitchButton sbSystemifice = (SwitchButton) findViewById(R.id.sbSystemifice);//推送消息
        TextView tvCache = (TextView) findViewById(R.id.tvCacheSize);
        tvCache.setText(getCacheSize());
        findViewById(R.id.cleanCache).setOnClickListener(this);
        findViewById(R.id.rl_contract).setOnClickListener(this);
        tvversionName = (TextView) findViewById(R.id.tvversionName);
        // The switch defaults to on when no value has been stored under this user's key.
        sbSystemifice.setChecked(PreferenceUtil.getBoolean(this, SYSTEM_NOTIFY + ChatReaderApplication.userInfo.username, true));
        sbSystemifice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle both persists the new state under the per-user key and passes it,
                // with the user id, to IGetuiPushUtil.bindAlias.
                PreferenceUtil.putBoolean(SettingActivity.this, SYSTEM_NOTIFY + ChatReaderApplication.userInfo.username, isChecked);
                IGetuiPushUtil.bindAlias(isChecked, SettingActivity.this, ChatReaderApplication.userInfo.id);
            }
        });
        getVersionName();
    }


    /**
     * Shows the installed versionName prefixed with "v"; if the package lookup fails the exception
     * is printed and the label is left unchanged.
     */
    private void getVersionName() {
        PackageManager packageManager = context.getPackageManager();

        //getPackageName()是当前应用的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String version = packInfo.versionName;
            tvversionName.setText("v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses a still-open dialog and removes any messages already queued on mHandler before the
     * activity is torn down.
     */
    protected void onDestroy() {
        if (cleanCacheDialog != null && cleanCacheDialog.isShowing()) {
            cleanCacheDialog.dismiss();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
