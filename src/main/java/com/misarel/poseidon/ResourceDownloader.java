package com.misarel.poseidon;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * Downloads the files of a resource update, one after the other, until exit() stops it.
 */
public class ResourceDownloader {
    private static volatile boolean mExit = false;

    /**
     * Thrown inside a download to stop it.
     */
    private static class ExitException extends RuntimeException {
    }

    public static void exit() {
        mExit = true;
    }

    /**
     * Downloads baseUrl + path of each entry into destDir/path, reporting the bytes of all files
     * together; false when exit() stopped it.
     */
    static boolean download(String baseUrl, Collection<ResourceLocationConfig.Entry> entries, File destDir,
                            final HttpUtils.ProgressListener listener) throws IOException {
        mExit = false;
        long total = 0;
        for (ResourceLocationConfig.Entry e : entries) {
            total += e.size;
        }
        final long allBytes = total;
        long done = 0;
        try {
            for (ResourceLocationConfig.Entry e : entries) {
                if (mExit) {
                    return false;
                }
                File dest = new File(destDir, e.path);
                FileUtils.ensureFolder(dest.getParent());
                final long before = done;
                HttpUtils.downloadFromUrl(baseUrl + e.path, dest.getPath(), new HttpUtils.ProgressListener() {
                    @Override
                    public void update(long current, long fileTotal) {
                        if (mExit) {
                            throw new ExitException();
                        }
                        listener.update(before + current, allBytes);
                    }
                });
                done += dest.length();
            }
        } catch (ExitException e) {
            return false;
        }
        return !mExit;
    }
}
