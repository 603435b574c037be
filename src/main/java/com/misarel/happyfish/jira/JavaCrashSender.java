/*
 * ACRA report sender that posts a Java crash's stack trace as the UTF-8 body of an HTTP request to
 * a log endpoint on the configured host, with the device address, app version and a dump-style
 * file name in the query string.
 */
package com.misarel.happyfish.jira;

import android.text.format.Time;

import com.misarel.happyfish.utils.LogUtils;
import com.misarel.poseidon.HttpUtils;
import com.misarel.poseidon.MetaInfo;

import org.acra.CrashReportData;
import org.acra.ReportField;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class JavaCrashSender implements ReportSender {
    private String baseUrl;
    public JavaCrashSender(String baseUrl){
        this.baseUrl = baseUrl;
    }

    public void send(CrashReportData errorContent) throws ReportSenderException {
        String timestamp = errorContent.getProperty(ReportField.USER_CRASH_DATE);
        Time time = new Time();
        // The RFC 3339 crash date becomes whole epoch seconds for the file name, e.g. 90500 ms
        // gives "java.crash.90.dmp".
        time.parse3339(timestamp);
        long seconds = time.toMillis(true)/1000;
        String version = errorContent.getProperty(ReportField.APP_VERSION_NAME);
        String filename = "java.crash." + seconds + ".dmp";
        String macaddr = MetaInfo.getMacAddress();
        String content = errorContent.getProperty(ReportField.STACK_TRACE);
        String url = "http://" + baseUrl + "/android_log.php?project=AndroidFish&android=" + macaddr + "&version=" + version + "&file=" + filename;
        String response = "";
        try {
            response = HttpUtils.stringFromPost(url, content.getBytes("utf-8"));
        } catch (Exception e) {
            LogUtils.e("EXCEPTION IN HTTP", e);
            // Any failure, including encoding or network errors, is rethrown as
            // ReportSenderException so ACRA treats the send as failed.
            throw new ReportSenderException("EXCEPTION IN HTTP", e);
        }
        LogUtils.log("Success to send trace log to url: " + url + " response: " + response);
    }
}
