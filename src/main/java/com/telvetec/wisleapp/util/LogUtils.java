/*
 * Writes error-level Android log lines, which can be switched off globally through needLog.
 */
package com.telvetec.wisleapp.util;

import android.util.Log;

public class LogUtils {
    public static boolean needLog = true;

    public static void logE(String tag, String msg) {
        if (needLog) {
            Log.e(tag, msg);
        }
    }
}
