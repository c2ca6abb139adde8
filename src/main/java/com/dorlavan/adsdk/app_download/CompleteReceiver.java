/*
 * Receives the system's download-complete broadcast and passes the finished download's id to the
 * ApkDownloadManager singleton; any other broadcast is ignored.
 */
package com.dorlavan.adsdk.app_download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Told by the system when a download ends; hands its id to ApkDownloadManager.
 */
public class CompleteReceiver extends BroadcastReceiver {

    public interface ApkDownloadListener {
        void onDownloadSuccess(Object extend);

        void hasDownload(Object extend);

        void hasInstall(Object extend);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // A broadcast without the id extra yields -1, and that value is still handed on
            // unchecked.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            ApkDownloadManager.getInstance().downloadSuccess(id);
        }
    }
}
