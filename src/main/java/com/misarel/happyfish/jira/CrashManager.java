/*
 * Offers to upload crash dumps found in the crash-log directory. feedbackCrashes lists the dumps
 * through findCrashData and, if any exist, shows a dialog that cannot be dismissed without a
 * choice. Yes hands the file names and device details to SendCrashAsyncTask, while no deletes
 * every listed file.
 */
package com.misarel.happyfish.jira;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.misarel.happyfish.ApplicationActivity;
import com.misarel.happyfish.R;
import com.misarel.happyfish.sdk.SDKJniController;
import com.misarel.happyfish.utils.StringUtils;
import com.misarel.poseidon.MetaInfo;

import java.io.File;
import java.io.FilenameFilter;

public class CrashManager{
    public static void feedbackCrashes() {
        // The dialog uses the activity held in ApplicationActivity's static field as its context.
        Activity activity = ApplicationActivity.mActivity;
        final String crashDir = MetaInfo.getCrashLogDir();
        final String[] crashFiles = findCrashData(crashDir);

        // File.list returns null when the directory is missing or cannot be read, so both null and
        // empty mean there is nothing to report.
        if (crashFiles == null || crashFiles.length == 0) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.str_query_send_crashlog)
                .setCancelable(false)
                .setPositiveButton(StringUtils.getString(activity, R.string.button_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                SendCrashAsyncTask task = new SendCrashAsyncTask();
                                task.bundle_name = MetaInfo.getPackageName();
                                task.version = MetaInfo.getApkVersion();
                                task.cpuabi = MetaInfo.getCpuAbi();
                                task.lang = MetaInfo.getLanguage();
                                task.udid = MetaInfo.getUuid();
                                task.uid = SDKJniController.getUserId();
                                task.macaddr = MetaInfo.getMacAddress();
                                task.osversion = MetaInfo.getOsVersion();
                                // The crash files are passed as bare names; path carries the
                                // directory they live in.
                                task.path = crashDir;
                                task.execute(crashFiles);
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(StringUtils.getString(activity, R.string.button_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        for (String crashFile : crashFiles) {
                            // The path is rebuilt as directory + "/" + name because list returns
                            // names only; the result of delete is ignored.
                            new File(crashDir + "/" + crashFile).delete();
                        }
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public static String[] findCrashData(String directory){
    	File dumpDir = new File(directory);
    	String[] crashFiles = dumpDir.list(new FilenameFilter(){
			  @Override
			  public boolean accept(File dir, String name) {
				  // Suffix test without a dot, so both "x.dmp" and "xdmp" match.
				  return name.endsWith("dmp");
			  }
    	});
    	return crashFiles;
    }

}
