package com.misarel.happyfish.userConvertToCN;

import java.io.File;

/**
 * File chores of the CN build's download.
 */
public class FileHelper {

    /**
     * The names of the files in dir that end with suffix, joined by ','; "" when there are none.
     */
    public static String getSuffixFilesInDir(String dir, String suffix) {
        StringBuilder names = new StringBuilder();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().endsWith(suffix)) {
                    if (names.length() > 0) {
                        names.append(',');
                    }
                    names.append(f.getName());
                }
            }
        }
        return names.toString();
    }

    /**
     * Renames filePath to its name without suffix (x.apk.downloading to x.apk); true when done.
     */
    public static boolean cutOffSuffix(String filePath, String suffix) {
        if (!filePath.endsWith(suffix)) {
            return false;
        }
        File to = new File(filePath.substring(0, filePath.length() - suffix.length()));
        return new File(filePath).renameTo(to);
    }
}
