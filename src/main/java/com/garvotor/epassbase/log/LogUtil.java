/*
 * Sends debug, info, warning and error messages to android.util.Log under one fixed tag, through a
 * single shared instance.
 */
package com.garvotor.epassbase.log;

import android.util.Log;

/**
 * Writes the SDK's log lines to android.util.Log under one tag.
 */
public class LogUtil {
    public static final String TAG = "EpassBaseSDK";

    /**
     * Created eagerly when the class loads.
     */
    public static final LogUtil instance = new LogUtil();

    public static LogUtil getInstance() {
        return instance;
    }

    public void d(String msg) {
        Log.d(TAG, msg);
    }

    public void i(String msg) {
        Log.i(TAG, msg);
    }

    public void w(String msg) {
        Log.w(TAG, msg);
    }

    public void e(String msg) {
        Log.e(TAG, msg);
    }
}
