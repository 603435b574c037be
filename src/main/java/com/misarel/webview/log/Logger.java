package com.misarel.webview.log;

import android.util.Log;

/**
 * Debug logging under one tag, which can be switched off per logger.
 */
public class Logger {
  private final String mTag;
  private final boolean mEnabled;

  private Logger(String tag, boolean enabled) {
    mTag = tag;
    mEnabled = enabled;
  }

  public static Logger getLogger(String tag, boolean enabled) {
    return new Logger(tag, enabled);
  }

  public void d(String msg) {
    if (mEnabled) {
      Log.d(mTag, msg);
    }
  }

  public void e(String msg) {
    if (mEnabled) {
      Log.e(mTag, msg);
    }
  }
}
