/*
 * Starts APK downloads through the system DownloadManager and tracks each in an in-memory list of
 * maps holding the download id, package name, listener, extra object and a loaded flag.
 * downloadSuccess marks the entry with a finished id as loaded and notifies its listener;
 * hasDownload then reports and removes loaded entries for a package. The list lives only in the
 * single instance, so tracking does not outlast the process.
 */
package com.dorlavan.adsdk.app_download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.dorlavan.adsdk.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ApkDownloadManager {

    private static ApkDownloadManager sInstance = new ApkDownloadManager();

    private ArrayList<HashMap<String, Object>> mDownloadList;

    private ApkDownloadManager() {
    }

    public static ApkDownloadManager getInstance() {
        return sInstance;
    }

    /**
     * 下载APK文件，外部存储可用时存放在公共目录下
     *
     * @param packageName 包名，同时用作文件名
     */
    public void downloadApk(Context context, String url, String packageName) {
        downloadApk(context, url, packageName, null, null);
    }

    /**
     * 下载APK文件，外部存储可用时存放在公共目录下
     *
     * @param packageName 包名，同时用作文件名
     */
    public void downloadApk(Context context, String url, String packageName, CompleteReceiver.ApkDownloadListener apkDownloadListener, Object extend) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // A custom public destination is set only when external storage is usable, the folder
        // exists or can be made, and the file name resolves directly inside it; otherwise
        // DownloadManager uses its default location.
        if (StorageUtil.isExternalStorageEnable()) {
            String dirName = "appX.DownloadApp.hiyo";
            String fileName = packageName + ".apk";
            // For example a package name of "../x" gives a file outside the folder, so
            // isDirectChild rejects it.
            if (makeDownloadDir(dirName) && isDirectChild(dirName, fileName)) {
                request.setDestinationInExternalPublicDir(dirName, fileName);
            }
        }

        request.setVisibleInDownloadsUi(true);
        long downloadId = downloadManager.enqueue(request);
        // Tracked right after enqueue under the id DownloadManager returned, with no loaded flag
        // yet.
        addDownloadList(downloadId, packageName, apkDownloadListener, extend);
    }

    /**
     * Only the first entry with that id is marked and notified; returns false when the id was
     * never enqueued through this class.
     */
    public boolean downloadSuccess(long downloadId) {
        boolean hasDownload = false;
        for (int i = 0; i < getDownloadList().size(); i++) {
            HashMap<String, Object> object = getDownloadList().get(i);
            if ((Long) object.get("KEY_DOWNLOAD_ID") == downloadId) {
                object.put("KEY_HAS_LOADED", true);
                CompleteReceiver.ApkDownloadListener apkDownloadListener = (CompleteReceiver.ApkDownloadListener) object.get("KEY_CALLBACK");
                if (apkDownloadListener != null) {
                    apkDownloadListener.onDownloadSuccess(object.get("KEY_EXTEND"));
                }
                hasDownload = true;
                break;
            }
        }
        return hasDownload;
    }

    /**
     * 该包是否已经下载
     *
     * @param packageName 包名
     * @return true 已下载
     */
    public boolean hasDownload(String packageName) {
        // Matches only entries already marked loaded; each match calls hasDownload and hasInstall
        // on its listener and is removed, so asking again for the same package returns false until
        // another download of it succeeds.
        boolean hasInstall = false;
        ArrayList<HashMap<String, Object>> downloadList = getDownloadList();
        for (int i = 0; i < downloadList.size(); ++i) {
            HashMap<String, Object> stringObjectHashMap = downloadList.get(i);
            String currPkgName = (String) stringObjectHashMap.get("KEY_PACKAGE_NAME");
            Object hasLoadObj = stringObjectHashMap.get("KEY_HAS_LOADED");
            Boolean hasLoaded = false;
            if (hasLoadObj != null) {
                hasLoaded = (Boolean) hasLoadObj;
            }
            if (currPkgName.equals(packageName) && hasLoaded) {
                hasInstall = true;
                CompleteReceiver.ApkDownloadListener callback = (CompleteReceiver.ApkDownloadListener) stringObjectHashMap.get("KEY_CALLBACK");
                if (callback != null) {
                    Object extend = stringObjectHashMap.get("KEY_EXTEND");
                    callback.hasDownload(extend);
                    callback.hasInstall(extend);
                }
                // 移除后继续检查同一下标，处理所有匹配项
                downloadList.remove(i);
                --i;
            }
        }
        return hasInstall;
    }

    private boolean makeDownloadDir(String dirName) {
        File dir = Environment.getExternalStoragePublicDirectory(dirName);
        return (dir.exists() && dir.isDirectory()) || dir.mkdirs();
    }

    /**
     * Compares canonical paths, so ".." segments or links leading out of the folder fail; an
     * IOException also counts as not a direct child.
     */
    private boolean isDirectChild(String dirName, String fileName) {
        File dir = Environment.getExternalStoragePublicDirectory(dirName);
        try {
            File base = dir.getCanonicalFile();
            File parent = new File(base, fileName).getCanonicalFile().getParentFile();
            return parent != null && parent.equals(base);
        } catch (IOException e) {
            return false;
        }
    }

    private ArrayList<HashMap<String, Object>> getDownloadList() {
        if (mDownloadList == null) {
            mDownloadList = new ArrayList<HashMap<String, Object>>();
        }
        return mDownloadList;
    }

    private void addDownloadList(long downLoadId, String packageName, CompleteReceiver.ApkDownloadListener apkDownloadListener, Object extend) {
        HashMap<String, Object> map = new HashMap<>();
        // Stored boxed as a Long, which downloadSuccess unboxes to compare.
        map.put("KEY_DOWNLOAD_ID", downLoadId);
        map.put("KEY_PACKAGE_NAME", packageName);
        map.put("KEY_CALLBACK", apkDownloadListener);
        map.put("KEY_EXTEND", extend);
        getDownloadList().add(map);
    }
}
