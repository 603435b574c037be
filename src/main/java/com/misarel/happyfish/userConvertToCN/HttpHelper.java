package com.misarel.happyfish.userConvertToCN;

import com.misarel.poseidon.HttpUtils;

import java.io.IOException;

/**
 * HTTP of the CN build's download: the SDK's download with its progress reports.
 */
public class HttpHelper {

    public static void downloadFromUrl(String url, String saveFilePath, HttpUtils.ProgressListener listener) throws IOException {
        HttpUtils.downloadFromUrl(url, saveFilePath, listener);
    }
}
