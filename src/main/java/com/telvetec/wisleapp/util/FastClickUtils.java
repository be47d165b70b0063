package com.telvetec.wisleapp.util;

import android.os.SystemClock;

/**
 * Drops repeated taps: a click within 500 ms of the last accepted one is "fast".
 */
public class FastClickUtils {
    private static final long MIN_INTERVAL_MS = 500;
    /** Starts one interval back, so the first click is accepted even right after boot. */
    private static long lastClickTime = -MIN_INTERVAL_MS;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        long diff = now - lastClickTime;
        if (diff >= 0 && diff < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
