/*
 * Uploads crash dumps as an AsyncTask: the caller fills in the public device fields and path, then
 * passes file names to execute. doInBackground builds one URL per file on the CrashLogHost setting
 * and posts the file's bytes. It deletes the file only when the post returns without an
 * IOException, and it answers with how many files went up.
 */
package com.misarel.happyfish.jira;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.misarel.happyfish.R;
import com.misarel.poseidon.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads the native crash dumps named in execute(...) from the folder path to the crash log
 * server (the CrashLogHost setting), one POST each with the device fields in the query, and
 * deletes each dump the server took. A failed one stays for the next time.
 */
public class SendCrashAsyncTask extends AsyncTask<String, Void, Integer> {
    private static final String TAG = SendCrashAsyncTask.class.getSimpleName();

    /**
     * Set by the caller before execute; each one goes into the query of every upload.
     */
    public String bundle_name;
    public String version;
    public String cpuabi;
    public String lang;
    public String udid;
    public long uid;
    public String macaddr;
    public String osversion;
    /**
     * The folder that the names passed to execute are resolved against.
     */
    public String path;

    @Override
    protected Integer doInBackground(String... crashFiles) {
        String host = MainApplicationWrapper.context.getString(R.string.CrashLogHost);
        int sent = 0;
        for (String name : crashFiles) {
            File file = new File(path, name);
            // appendQueryParameter encodes each value, so names and fields that contain spaces or
            // & stay intact in the query.
            String url = Uri.parse("http://" + host + "/android_log.php").buildUpon()
                    .appendQueryParameter("project", "AndroidFish")
                    .appendQueryParameter("android", macaddr)
                    .appendQueryParameter("version", version)
                    .appendQueryParameter("file", name)
                    .appendQueryParameter("bundle", bundle_name)
                    .appendQueryParameter("cpuabi", cpuabi)
                    .appendQueryParameter("lang", lang)
                    .appendQueryParameter("udid", udid)
                    .appendQueryParameter("uid", String.valueOf(uid))
                    .appendQueryParameter("osversion", osversion)
                    .build().toString();
            try {
                // The delete and the count run only after the post returns; an IOException is
                // logged, and the loop moves on to the next name.
                HttpUtils.stringFromPost(url, readBytes(file));
                file.delete();
                sent++;
            } catch (IOException e) {
                Log.e(TAG, "upload failed: " + file, e);
            }
        }
        Log.d(TAG, "sent " + sent + " of " + crashFiles.length);
        return sent;
    }

    /**
     * Reads the whole dump into memory in 8192-byte chunks; the stream is closed even when a read
     * fails.
     */
    private static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
