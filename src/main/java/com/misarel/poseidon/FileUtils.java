/*
 * Static java.io helpers for creating folders, deleting recursively, checking existence, and
 * reading and writing UTF-8 text. The read and write helpers are built on readAll and copy.
 */
package com.misarel.poseidon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the resource locator.
 */
public class FileUtils {

    public static void ensureFolder(String dir) throws IOException {
        File folder = new File(dir);
        // An existing folder passes; the method throws when mkdirs fails, for example when the
        // path is a regular file.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create folder " + dir);
        }
    }

    /**
     * Deletes a file or a whole folder; true when nothing is left.
     */
    public static boolean deleteFile(File file) {
        // listFiles is null for a plain file, so only folders recurse; the children's results are
        // ignored and the final check decides.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Also true when the file was already missing before the call.
        return file.delete() || !file.exists();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static String readFileToString(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return new String(readAll(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    public static void writeStringToFile(File file, String content) throws IOException {
        // getParentFile is null for a bare file name, which is then written relative to the
        // working directory.
        File parent = file.getParentFile();
        if (parent != null) {
            ensureFolder(parent.getPath());
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    /**
     * Copies in to out and returns the number of bytes.
     */
    static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        // A read of 0 bytes also ends the loop, just as -1 does at the end of the stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }
}
