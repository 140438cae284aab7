/*
 * Filters log output by level before writing through android.util.Log.
 */
package com.calvolio.ad.e;

import android.util.Log;

public class Logger {
    // an android.util.Log priority; messages below it are dropped
    public static int level = Log.INFO;

    public static void logInfo(String tag, String msg) {
        // Lower levels log more: at INFO (4), debug messages (3) are dropped; at DEBUG both kinds
        // print.
        if (level <= Log.INFO) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void logDebug(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
