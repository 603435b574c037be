/*
 * Keeps the game's resource folder and native library in step with a version config. init copies
 * the base resources out of the APK when needed. startup asks the CDN for its config on a
 * background thread and then calls the update screen on the main thread. checkAndDownloadResource
 * downloads and verifies the changed files in a staging folder, and finishUpdate then moves them
 * in on the main thread. config.link names the config in use and is rewritten last. mergeSo
 * installs a .so patch, and loadNativeLibraries prefers that patch over the APK's library.
 */
package com.misarel.poseidon;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.misarel.happyfish.DynamicUpdateActivity;
import com.misarel.happyfish.config.ResLocCommonConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Locates the game's resources. The base resources ship in the APK's assets (res/ with its
 * config.txt) and are extracted into files/res; a dynamic update fetches the resource CDN's
 * config.txt, downloads the files that changed (files/PATH) and the .so patch it names (so/MD5),
 * then writes the new config and points config.link at it.
 */
public class ResourceLocator {
    private static final String TAG = "ResourceLocator";
    private static final String ASSET_ROOT = "res";
    private static final String CONFIG_NAME = "config.txt";
    private static final String LINK_NAME = "config.link";
    private static final String SO_NAME = "libgame.so";
    /**
     * The timeout, in milliseconds, for fetching the CDN's config.txt.
     */
    private static final int REQUEST_TIMEOUT_MS = 15000;

    /**
     * Set only after init has extracted the resources successfully, so getInstance returns null
     * before that or after a failed init.
     */
    private static ResourceLocator mInstance = null;

    /**
     * Set on the main thread once the CDN request has ended, whether it succeeded or failed.
     */
    public boolean isHaveRequestDynamicUpdate = false;
    /**
     * Set when the CDN names a .so MD5 other than "none" that differs from the one recorded as
     * installed. In that case response_soMd5 holds that MD5.
     */
    public boolean isHaveSoUpdate = false;
    /**
     * When true, checkBaseResFull returns at once without checking any files.
     */
    public boolean isBaseResFull = false;
    public String response_soMd5 = "none";

    private final Context mContext;
    private final ConfigSettings mSettings;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until requestDynamicUpdate has parsed the CDN config, and null again after a failed
     * request.
     */
    private ResourceLocationConfig mRemoteConfig = null;

    /**
     * Reports extraction progress on the thread of the handler it is built with.
     */
    public static abstract class UpdateProgressCallback {
        private final Handler mHandler;

        public UpdateProgressCallback(Handler handler) {
            mHandler = handler;
        }

        public abstract void update(int progress, int max);

        /**
         * Hands the progress to the handler's thread, because extraction runs on a worker thread.
         */
        void post(final int progress, final int max) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    update(progress, max);
                }
            });
        }
    }

    /**
     * Where the resources and the patched native library live.
     */
    public static class ConfigSettings {
        public final File resDir;
        public final File soDir;

        ConfigSettings(File resDir, File soDir) {
            this.resDir = resDir;
            this.soDir = soDir;
        }
    }

    public static ResourceLocator getInstance() {
        return mInstance;
    }

    private ResourceLocator(Context context) {
        mContext = context.getApplicationContext();
        // Resources live in files/res and the patched library in files/so.
        mSettings = new ConfigSettings(new File(mContext.getFilesDir(), ASSET_ROOT),
                new File(mContext.getFilesDir(), "so"));
    }

    /**
     * Extracts the base resources unless the resource folder already holds this version or a newer
     * one. Runs on a worker thread; null when extraction failed.
     */
    public static ResourceLocator init(Context context, UpdateProgressCallback callback) {
        // Any failure, including a malformed asset config, is logged and leaves mInstance as it
        // was.
        try {
            ResourceLocator locator = new ResourceLocator(context);
            locator.extractBaseResources(callback);
            mInstance = locator;
            return locator;
        } catch (Exception e) {
            Log.e(TAG, "init failed", e);
            return null;
        }
    }

    private void extractBaseResources(UpdateProgressCallback callback) throws IOException {
        AssetManager assets = mContext.getAssets();
        InputStream in = assets.open(ASSET_ROOT + "/" + CONFIG_NAME);
        ResourceLocationConfig base = ResourceLocationConfig.parse(new String(FileUtils.readAll(in), "UTF-8"));
        in.close();
        ResourceLocationConfig current = readCurrentConfig();
        // The copy is skipped only when the installed version is at least the APK's and every
        // listed file is present at its size. For example, installed 3 with APK 2 and all files
        // present skips the copy. Installed 2 with one file missing copies every file again.
        if (current != null && current.version >= base.version && checkBaseResFull()) {
            Log.d(TAG, "resources of version " + current.version + " in place");
            return;
        }
        // Progress counts files, not bytes.
        int max = base.entries.size();
        int done = 0;
        for (ResourceLocationConfig.Entry e : base.getEntries()) {
            File dest = new File(mSettings.resDir, e.path);
            FileUtils.ensureFolder(dest.getParent());
            InputStream src = assets.open(ASSET_ROOT + "/" + e.path);
            OutputStream out = new FileOutputStream(dest);
            try {
                FileUtils.copy(src, out);
            } finally {
                out.close();
                src.close();
            }
            if (callback != null) callback.post(++done, max);
        }
        // The config and link are written only after every file has been copied. An interrupted
        // copy therefore never points the link at an incomplete set.
        writeConfig(base);
    }

    private ResourceLocationConfig readCurrentConfig() {
        try {
            File link = new File(mSettings.resDir, LINK_NAME);
            if (!link.exists()) return null;
            // Two steps are needed: config.link holds a file name such as "config_2.txt", and that
            // file holds the config. Returns null when the link is missing, or when either file
            // cannot be read or parsed.
            String name = FileUtils.readFileToString(link.getPath()).trim();
            return ResourceLocationConfig.parse(FileUtils.readFileToString(new File(mSettings.resDir, name).getPath()));
        } catch (IOException e) {
            Log.w(TAG, "no readable resource config: " + e);
            return null;
        }
    }

    private void writeConfig(ResourceLocationConfig cfg) throws IOException {
        // For example, version 5 is saved as config_5.txt. The config file is written before the
        // link that names it.
        String name = "config_" + cfg.version + ".txt";
        FileUtils.writeStringToFile(new File(mSettings.resDir, name), cfg.toText());
        FileUtils.writeStringToFile(new File(mSettings.resDir, LINK_NAME), name);
    }

    /**
     * Starts the request for a dynamic update; when it is answered, the update screen is told.
     */
    public boolean startup() {
        // The network request runs on its own thread, so startup returns at once and always
        // returns true.
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestDynamicUpdate();
            }
        }, "ResLocRequest").start();
        return true;
    }

    private void requestDynamicUpdate() {
        try {
            String text = HttpUtils.stringFromUrl(ResLocCommonConfig.getResCDNHost() + "/" + CONFIG_NAME, REQUEST_TIMEOUT_MS);
            mRemoteConfig = ResourceLocationConfig.parse(text);
            File applied = new File(mSettings.soDir, SO_NAME + ".md5");
            // The .md5 file is written by mergeSo. Without it, the installed patch counts as
            // "none".
            String appliedMd5 = applied.exists() ? FileUtils.readFileToString(applied.getPath()).trim() : "none";
            // For example, remote "none" means no patch. Remote "abc" with "abc" installed means
            // no patch. Remote "abc" with "none" installed means there is a patch.
            if (!"none".equals(mRemoteConfig.soMd5) && !mRemoteConfig.soMd5.equals(appliedMd5)) {
                response_soMd5 = mRemoteConfig.soMd5;
                isHaveSoUpdate = true;
            }
        } catch (IOException e) {
            Log.w(TAG, "dynamic update request failed: " + e);
            // A network or parse failure leaves no remote config, so isNotHaveDynamicUpdate then
            // reports no update.
            mRemoteConfig = null;
        }
        // This is posted after both success and failure. The flag is set on the main thread before
        // the screen is asked to check for an update.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                isHaveRequestDynamicUpdate = true;
                DynamicUpdateActivity screen = DynamicUpdateActivity.getInstance();
                if (screen != null) {
                    screen.checkTryToDynamicUpdate(1);
                }
            }
        });
    }

    /**
     * True when the CDN has no newer resources and no .so patch, or could not be asked.
     */
    public boolean isNotHaveDynamicUpdate() {
        if (mRemoteConfig == null) return true;
        ResourceLocationConfig current = readCurrentConfig();
        // For example, remote 5 against installed 5 with no patch returns true, and remote 6
        // returns false. Without a readable installed config it also returns false.
        return !isHaveSoUpdate && current != null && mRemoteConfig.version <= current.version;
    }

    /**
     * Downloads the changed files and the .so patch on a worker thread, then, on the main thread,
     * asks callback.onSuccessBeforeWriteLinkCfg, moves the files into place and writes the new
     * config. Progress goes to the update screen.
     */
    public void checkAndDownloadResource(final ResourceDownloadDialog.ResourceDownloadResultCallback callback) {
        // The remote config is read once here. If none was fetched, its first use on the worker
        // throws, and the callback gets onFail.
        final ResourceLocationConfig remote = mRemoteConfig;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File staging = new File(mContext.getFilesDir(), "res_update");
                try {
                    // The staging folder is cleared first, so files left from an earlier run are
                    // neither reused nor moved into place.
                    FileUtils.deleteFile(staging);
                    ResourceLocationConfig current = readCurrentConfig();
                    final List<ResourceLocationConfig.Entry> changed = new ArrayList<ResourceLocationConfig.Entry>();
                    for (ResourceLocationConfig.Entry e : remote.getEntries()) {
                        ResourceLocationConfig.Entry old = current == null ? null : current.entries.get(e.path);
                        // A file is downloaded when it is new, when its MD5 changed, or when it is
                        // absent from the resource folder even though the MD5 matches.
                        if (old == null || !old.md5.equals(e.md5) || !new File(mSettings.resDir, e.path).exists()) {
                            changed.add(e);
                        }
                    }
                    if (isHaveSoUpdate) {
                        // The patch's path and MD5 are both the MD5 itself, so the later check
                        // verifies the file against its own name. Its size adds to the total byte
                        // count for progress.
                        changed.add(new ResourceLocationConfig.Entry("so/" + response_soMd5, response_soMd5, remote.soSize));
                    }
                    // Paths are converted to CDN paths, and the same paths are used under staging.
                    // Files therefore land in staging/files/PATH and staging/so/MD5.
                    boolean finished = ResourceDownloader.download(ResLocCommonConfig.getResCDNHost() + "/", filesUrls(changed),
                            staging, new HttpUtils.ProgressListener() {
                                @Override
                                public void update(long current, long total) {
                                    DynamicUpdateActivity screen = DynamicUpdateActivity.getInstance();
                                    if (screen != null) screen.onProcessUpdate(current, total);
                                }
                            });
                    if (!finished) {
                        onMain(new Runnable() { public void run() { callback.onCancel(); } });
                        return;
                    }
                    // Every download is verified before the resource folder is touched. A mismatch
                    // throws, and the folder stays as it was.
                    for (ResourceLocationConfig.Entry e : changed) {
                        String md5 = md5Of(new File(staging, urlPath(e)));
                        if (!md5.equals(e.md5)) {
                            throw new IOException("md5 mismatch for " + e.path);
                        }
                    }
                    onMain(new Runnable() {
                        public void run() {
                            finishUpdate(remote, staging, callback);
                        }
                    });
                } catch (final Exception e) {
                    Log.e(TAG, "resource download failed", e);
                    // String.valueOf turns a null message into "null" instead of throwing.
                    onMain(new Runnable() { public void run() { callback.onFail(String.valueOf(e.getMessage())); } });
                }
            }
        }, "ResLocDownload").start();
    }

    /** Files live under files/ on the CDN, the .so patch under so/. */
    private static String urlPath(ResourceLocationConfig.Entry e) {
        // For example, scripts/main.lua becomes files/scripts/main.lua, while so/abc stays as it
        // is.
        return e.path.startsWith("so/") ? e.path : "files/" + e.path;
    }

    private static List<ResourceLocationConfig.Entry> filesUrls(List<ResourceLocationConfig.Entry> entries) {
        List<ResourceLocationConfig.Entry> urls = new ArrayList<ResourceLocationConfig.Entry>();
        for (ResourceLocationConfig.Entry e : entries) {
            // Builds new entries because Entry's fields are final.
            urls.add(new ResourceLocationConfig.Entry(urlPath(e), e.md5, e.size));
        }
        return urls;
    }

    private void finishUpdate(ResourceLocationConfig remote, File staging, ResourceDownloadDialog.ResourceDownloadResultCallback callback) {
        try {
            // The callback can veto the update: it then gets onFail, nothing is moved, and the
            // staging folder is left as it is.
            if (!callback.onSuccessBeforeWriteLinkCfg(remote, mSettings)) {
                callback.onFail("merge so failed");
                return;
            }
            // The old config is read before the new one is written, so that files it lists but the
            // new one does not can be removed.
            ResourceLocationConfig current = readCurrentConfig();
            for (ResourceLocationConfig.Entry e : remote.getEntries()) {
                File fresh = new File(staging, urlPath(e));
                // Only downloaded files exist in staging, so files that did not change stay where
                // they are. The .so entry is not in remote.entries, so it is not moved here.
                if (fresh.exists()) {
                    File dest = new File(mSettings.resDir, e.path);
                    FileUtils.ensureFolder(dest.getParent());
                    // The old file is removed first so the rename has a free target.
                    dest.delete();
                    if (!fresh.renameTo(dest)) throw new IOException("cannot move " + e.path);
                }
            }
            if (current != null) {
                for (ResourceLocationConfig.Entry e : current.getEntries()) {
                    if (!remote.entries.containsKey(e.path)) new File(mSettings.resDir, e.path).delete();
                }
            }
            // The link switches to the new config only after the files are in place. A failure
            // before this point leaves the old config in use.
            writeConfig(remote);
            FileUtils.deleteFile(staging);
            callback.onSuccess();
        } catch (IOException e) {
            Log.e(TAG, "resource update failed", e);
            callback.onFail(String.valueOf(e.getMessage()));
        }
    }

    /**
     * Posts to the main thread, where the callbacks expect to run.
     */
    private void onMain(Runnable r) {
        mMainHandler.post(r);
    }

    /**
     * The content of config.link: the name of the config in use.
     */
    public String getCurConfigLinkContent() {
        try {
            return FileUtils.readFileToString(new File(mSettings.resDir, LINK_NAME).getPath()).trim();
        } catch (IOException e) {
            // Returns "" when config.link is missing or cannot be read.
            return "";
        }
    }

    /**
     * Installs the downloaded .so patch (the game library of that MD5) as the library that
     * loadNativeLibraries loads.
     */
    public void mergeSo(String md5, ResourceLocationConfig curConfig, ConfigSettings settings) throws Exception {
        // This is the path where checkAndDownloadResource stages the patch.
        File patch = new File(new File(mContext.getFilesDir(), "res_update"), "so/" + md5);
        if (!patch.exists() || !md5.equals(md5Of(patch))) {
            throw new IOException("so patch " + md5 + " missing or damaged");
        }
        FileUtils.ensureFolder(settings.soDir.getPath());
        File lib = new File(settings.soDir, SO_NAME);
        lib.delete();
        if (!patch.renameTo(lib)) throw new IOException("cannot install so patch");
        // The MD5 is recorded only after the library is in place. requestDynamicUpdate compares
        // against this record.
        FileUtils.writeStringToFile(new File(settings.soDir, SO_NAME + ".md5"), md5);
    }

    /**
     * True when every file of the config in use is in the resource folder with its size.
     */
    public boolean checkBaseResFull() {
        if (isBaseResFull) return true;
        ResourceLocationConfig current = readCurrentConfig();
        if (current == null) return false;
        for (ResourceLocationConfig.Entry e : current.getEntries()) {
            File f = new File(mSettings.resDir, e.path);
            // Checks each file's existence and size only, without computing its MD5.
            if (!f.isFile() || f.length() != e.size) {
                Log.w(TAG, "missing resource " + e.path);
                return false;
            }
        }
        return true;
    }

    /**
     * Loads the game library: the installed .so patch when there is one, else the APK's.
     */
    public void loadNativeLibraries() {
        File lib = new File(mSettings.soDir, SO_NAME);
        if (lib.exists()) {
            System.load(lib.getAbsolutePath());
        } else {
            // Without a patch, System.loadLibrary loads libgame.so from the APK's native
            // libraries.
            System.loadLibrary("game");
        }
    }

    /**
     * Tells the freshly loaded engine the resource folder and the name of the config in use.
     */
    public void notifyNativeConfigChanged() {
        Log.d(TAG, "resource config in use: " + getCurConfigLinkContent());
        nativeConfigChanged(mSettings.resDir.getPath(), getCurConfigLinkContent());
    }

    private static native void nativeConfigChanged(String resDir, String configName);

    /**
     * Shows nothing: the locator asks no question while the splash is away.
     */
    public void checkDialog() {
        Log.d(TAG, "checkDialog: nothing pending");
    }

    /**
     * Reads the file in 8 KiB blocks and returns 32 lowercase hex digits, the form the config
     * files use.
     */
    static String md5Of(File file) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) md.update(buf, 0, n);
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            // b & 0xff treats the byte as unsigned, so -1 becomes "ff" and not a sign-extended
            // value.
            for (byte b : md.digest()) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // Wraps a missing MD5 algorithm as an IOException, so callers only handle IOException.
            throw new IOException(e);
        }
    }
}
