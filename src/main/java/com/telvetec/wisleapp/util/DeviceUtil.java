package com.telvetec.wisleapp.util;

import android.content.Context;
import android.content.res.Resources;

public class DeviceUtil {

    /** The system status bar height in pixels, 0 when the system does not define one. */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
