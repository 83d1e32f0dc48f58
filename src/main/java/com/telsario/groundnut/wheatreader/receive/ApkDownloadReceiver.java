/*
 * Opens the system package installer once a download finishes, but only for the download whose id
 * was saved in preferences under "plato". It asks DownloadManager for the file's content URI and
 * starts an ACTION_VIEW intent typed as an APK archive.
 */
package com.telsario.groundnut.wheatreader.receive;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsario.pzlibrary.utils.PreferenceUtil;

/**
 * @description apk下载完成后打开系统安装界面。
 */
public class ApkDownloadReceiver extends BroadcastReceiver {

    @SuppressLint({"NewApi", "InlinedApi"})
    @Override
    public void onReceive(Context context, Intent intent) {
        long downloadApkId = (long) intent.getLongExtra(
                DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // A broadcast without the id extra yields -1, and a missing preference yields 0, so
        // neither matches a real download; every other finished download is ignored.
        if (PreferenceUtil.getLong(context, "plato", 0) == downloadApkId) {
            try {
                DownloadManager dManager = (DownloadManager) context
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(dManager.getUriForDownloadedFile(downloadApkId),
                        "application/vnd.android.package-archive");
                // The context here is not an activity, so the new-task flag is needed to start
                // one; any failure is only printed and no installer appears.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
