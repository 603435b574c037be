/*
 * Fetches and unpacks the game's OBB file in two steps that the caller starts separately.
 * startDownloadObb writes the file to a .part file and then renames it into place. startUnZip
 * later extracts each file entry of it. Each step runs on a new thread of its own, and its
 * progress callbacks are called on that thread. Results go through result, which posts them to the
 * main looper. Both steps locate the file through obbFile, so the unzip needs a finished download.
 */
package com.misarel.happyfish.obbUpdate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.misarel.happyfish.config.ResLocCommonConfig;
import com.misarel.happyfish.jira.MainApplicationWrapper;
import com.misarel.poseidon.HttpUtils;
import com.misarel.poseidon.MetaInfo;
import com.misarel.poseidon.ZipExtractor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The OBB expansion file: downloaded from the OBB host into the app's OBB folder as
 * main.VERSIONCODE.PACKAGE.obb (kept when already there), then unzipped into files/obb. Progress
 * comes from the worker thread, results on the main thread.
 */
public class ObbUpdateHelper {
    private static final String TAG = "ObbUpdateHelper";

    public interface ObbUpdateCallback {
        void onObbDownloadProgress(long cur, long total);

        void onObbDownloadResult(boolean isSuccess, String msg);

        void onObbUnzipProgress(long cur, long total);

        void onObbUnzipResult(boolean isSuccess, String msg);
    }

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static ObbUpdateHelper mInstance = null;
    /**
     * Bound to the main looper so that result delivers outcomes on the main thread, whichever
     * worker thread calls it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static ObbUpdateHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ObbUpdateHelper();
        }
        return mInstance;
    }

    private static String obbName() {
        // For example, version code 42 and package com.example.game give
        // main.42.com.example.game.obb.
        return "main." + MetaInfo.getApkVersionCode() + "." + MetaInfo.getPackageName() + ".obb";
    }

    /** In the app's OBB folder, or in its files when there is no shared storage. */
    private static File obbFile() {
        File dir = MainApplicationWrapper.context.getObbDir();
        return new File(dir != null ? dir : MainApplicationWrapper.context.getFilesDir(), obbName());
    }

    /**
     * unzip picks which result callback fires; ok and msg are passed through unchanged.
     */
    private void result(final boolean unzip, final ObbUpdateCallback callback, final boolean ok, final String msg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (unzip) {
                    callback.onObbUnzipResult(ok, msg);
                } else {
                    callback.onObbDownloadResult(ok, msg);
                }
            }
        });
    }

    public void startDownloadObb(final ObbUpdateCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File obb = obbFile();
                // An existing file counts as a finished download, because only a successful rename
                // creates it; no size or content check is made.
                if (obb.exists()) {
                    result(false, callback, true, "exists");
                    return;
                }
                try {
                    obb.getParentFile().mkdirs();
                    // Writing to a .part file keeps a half-written download from being taken for a
                    // complete OBB by the exists check above or by startUnZip.
                    File part = new File(obb.getPath() + ".part");
                    HttpUtils.downloadFromUrl(ResLocCommonConfig.getObbDownloadHost() + "/" + obbName(), part.getPath(),
                            new HttpUtils.ProgressListener() {
                                @Override
                                public void update(long current, long total) {
                                    // Runs on the download thread, not posted to the main thread.
                                    callback.onObbDownloadProgress(current, total);
                                }
                            });
                    // renameTo reports failure by returning false rather than throwing, so it is
                    // turned into an IOException to reach the failure path below.
                    if (!part.renameTo(obb)) {
                        throw new java.io.IOException("cannot rename " + part);
                    }
                    result(false, callback, true, "downloaded");
                } catch (Exception e) {
                    Log.e(TAG, "OBB download failed", e);
                    // String.valueOf turns a missing exception message into the text "null"
                    // instead of a null msg.
                    result(false, callback, false, String.valueOf(e.getMessage()));
                }
            }
        }, "ObbDownload").start();
    }

    public void startUnZip(final ObbUpdateCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = MainApplicationWrapper.context;
                String dest = new File(context.getFilesDir(), "obb").getPath();
                try {
                    // Entry names are gathered first so the total for progress is known before
                    // extracting; directory entries are skipped and not counted.
                    List<String> names = new ArrayList<String>();
                    ZipFile zip = new ZipFile(obbFile());
                    for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
                        ZipEntry entry = en.nextElement();
                        if (!entry.isDirectory()) names.add(entry.getName());
                    }
                    zip.close();
                    ZipExtractor extractor = new ZipExtractor(obbFile().getPath());
                    boolean ok = true;
                    for (int i = 0; i < names.size(); i++) {
                        // Extracting one entry per call lets progress be reported after each one.
                        // ok stays false once any entry fails, but later entries are still tried.
                        // For example, with 3 entries where the second fails, progress reports
                        // 1/3, 2/3 and 3/3, and then a false result.
                        ok &= extractor.extractFileList(Collections.singletonList(names.get(i)), dest);
                        callback.onObbUnzipProgress(i + 1, names.size());
                    }
                    extractor.close();
                    result(true, callback, ok, ok ? "unzipped" : "some entries failed");
                } catch (Exception e) {
                    Log.e(TAG, "OBB unzip failed", e);
                    result(true, callback, false, String.valueOf(e.getMessage()));
                }
            }
        }, "ObbUnzip").start();
    }
}
