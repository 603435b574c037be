/*
 * Runs file downloads on their own threads and tracks which are running, keyed by the pair of URL
 * and destination path. download builds the destination from the static downloadPath plus a
 * ".downloading" suffix, records the thread, and starts a DownloadTask that passes a
 * DownLoadListener to HttpHelper.downloadFromUrl. Once the byte count reaches the total, the
 * listener strips the suffix and reports to UserConvertToCNHelper.onDownloadEnd. stopDownload
 * interrupts the thread so the listener aborts. setDownloadPath must run first, because
 * getDownloadPathByName concatenates whatever downloadPath holds.
 */
package com.misarel.happyfish.userConvertToCN;

import android.util.Log;

import com.misarel.poseidon.HttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadHelper {

    private static String TAG = "UserConvertToCNHelper_DownloadHelper";
    /**
     * Both maps are read and written only inside the synchronized isDownloading and
     * setIsDownloading, so the class lock guards them.
     */
    private static Map<String, Boolean> downloadingDict = new HashMap<>();
    private static Map<String, Thread> downloadingThreadDict = new HashMap<>();
    private static String downloadPath;
    private static String downloadSuffix = ".downloading";

    public static void setDownloadPath(String path) {
        downloadPath = path;
    }

    private static boolean renameDownloadSuccFile(String filePath) {
        return FileHelper.cutOffSuffix(filePath, downloadSuffix);
    }

    public static synchronized boolean isDownloading(String url, String saveFilePath) {
        // A key never seen counts as not downloading, as does a key left at false after a finish
        // or stop.
        Boolean downloading = downloadingDict.get(getKeyWithDownloading(url, saveFilePath));
        return downloading == null ? false : downloading.booleanValue();
    }

    /**
     * Passing a thread marks the key as downloading and returns that thread; passing null marks it
     * false and removes and returns the stored thread, or null if none is stored. The key stays in
     * downloadingDict with false rather than being removed.
     */
    public static synchronized Thread setIsDownloading(String url, String saveFilePath, Thread thread) {
        boolean downloading = thread != null;
        Log.d(TAG, "setIsDownloading,url=" + url + ",saveFilePath=" + saveFilePath + ",value="+downloading);

        String key = getKeyWithDownloading(url, saveFilePath);
        downloadingDict.put(key, downloading);

        if (downloading) {
            downloadingThreadDict.put(key, thread);
            return thread;
        } else {
            return downloadingThreadDict.remove(key);
        }
    }

    private static String getKeyWithDownloading(String url, String saveFilePath) {
        // For url "u" and path "/d/game.apk.downloading" the key is "u<@>/d/game.apk.downloading",
        // so the same URL saved under two names is tracked twice.
        return url + "<@>" + saveFilePath;
    }

    public static String getDownloadPathByName(String saveName) {
        String saveFileName = saveName + downloadSuffix;
        // With downloadPath "/d" and saveName "game.apk" the result is "/d/game.apk.downloading";
        // the suffix stays on the file until the listener removes it.
        return downloadPath + "/" + saveFileName;
    }

    public static void download(String url, String saveName) {
        Log.d(TAG, String.format("try download() ,url=%s,saveName=%s", url, saveName));
        String saveFilePath = getDownloadPathByName(saveName);
        if (isDownloading(url, saveFilePath)) {
            // 已经是下载状态,不做任何其他操作.
            Log.d(TAG, String.format("is already downloading() return ,url=%s,saveName=%s", url, saveName));
            return;
        }
        File file = new File(saveFilePath);
        File dir = new File(file.getParent());
        // The parent directory is created before the thread starts.
        dir.mkdirs();

        Log.d(TAG, "download() saveFilePath=" + saveFilePath);
        DownLoadListener downLoadListener = new DownLoadListener(saveFilePath);
        DownloadTask downloadTask = new DownloadTask(url, saveFilePath, downLoadListener);
        Thread thread = new Thread(downloadTask);
        // The thread is registered before it starts, so a stopDownload arriving at once can find
        // and interrupt it.
        setIsDownloading(url, saveFilePath, thread);
        thread.start();
    }

    public static boolean stopDownload(String url, String saveName) {
        Log.d(TAG, String.format("try stopDownload() ,url=%s,saveName=%s", url, saveName));
        String saveFilePath = getDownloadPathByName(saveName);
        if (!isDownloading(url, saveFilePath)) {
            // 根本不是下载状态
            Log.d(TAG, String.format("NOT downloading now,,url=%s,saveName=%s", url, saveName));
            return false;
        }
        // The entry is cleared here first, so when the task's finally block clears it again it
        // finds no thread left to remove.
        Thread thread = setIsDownloading(url, saveFilePath, null);
        if (thread != null) {
            try {
                thread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private static class DownloadTask implements Runnable {

        private String url;
        private String saveFilePath;
        private DownLoadListener listener;

        public DownloadTask(String url, String saveFilePath, DownLoadListener listener) {
            this.url = url;
            this.saveFilePath = saveFilePath;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                HttpHelper.downloadFromUrl(this.url, this.saveFilePath, this.listener);
            } catch (Exception e) {
                Log.d(TAG, "download Error!");
                e.printStackTrace();
                if (!Thread.currentThread().isInterrupted()) { // stopDownload: no report
                    this.listener.onExceptionInDownloading();
                }
            } finally {
                // This runs on success, failure and stop alike, so the key always returns to not
                // downloading when the thread ends.
                setIsDownloading(this.url, this.saveFilePath, null);
            }
        }
    }

    private static class DownLoadListener implements HttpUtils.ProgressListener {

        private String savePath;

        public DownLoadListener(String savePath) {
            this.savePath = savePath;
        }

        @Override
        public void update(long current, long total) {
            // Checking the interrupt flag on each progress update turns a stopDownload into an
            // exception thrown from inside the transfer.
            if (Thread.currentThread().isInterrupted()) {
                throw new IllegalStateException("stopped by stopDownload");
            }
            if (current >= total) {
                // 全部下载完才算成功
                Log.d(TAG, "download succ! size=" + current);
                // The boolean from cutOffSuffix becomes the success flag, while the path reported
                // is still the one ending in ".downloading".
                UserConvertToCNHelper.onDownloadEnd(renameDownloadSuccFile(this.savePath), this.savePath);
            }
        }

        public void onExceptionInDownloading() {
            UserConvertToCNHelper.onDownloadEnd(false, this.savePath);
        }
    }
}
