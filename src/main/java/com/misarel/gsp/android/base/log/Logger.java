/*
 * Wraps android.util.Log: getLogger returns a new Logger on each call, and d, i and e write at
 * debug, info and error under that Logger's one tag.
 */
package com.misarel.gsp.android.base.log;

import android.util.Log;

/**
 * The GSP modules' log, on android.util.Log under one tag.
 */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }

    public void i(String msg) {
        Log.i(tag, msg);
    }

    public void e(String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
