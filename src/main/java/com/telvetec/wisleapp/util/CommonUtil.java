/*
 * Keeps the signed-in user and the consent flag in one private preferences file. The user is
 * stored as Gson JSON text under "user", and consent is a boolean under "agree". Every write uses
 * commit, so it reaches disk before the call returns. Consent is only ever set to true here, so
 * once isAgree is true it stays true.
 */
package com.telvetec.wisleapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.telvetec.wisleapp.bean.UserBean;

/**
 * The logged-in user and the consent flag, kept in the "wisleapp" SharedPreferences.
 */
public class CommonUtil {
    private static final String KEY_USER = "user";
    private static final String KEY_AGREE = "agree";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("wisleapp", Context.MODE_PRIVATE);
    }

    /** null when no user is stored. */
    public static UserBean getLocalUserBean(Context context) {
        // A missing key gives null, and so no user. Each call parses the stored text again, which
        // returns a new UserBean every time.
        String json = prefs(context).getString(KEY_USER, null);
        return json == null ? null : new Gson().fromJson(json, UserBean.class);
    }

    public static void saveUserBean(Context context, UserBean userBean) {
        // Replaces any user stored before; clearUserBean removes the key so getLocalUserBean
        // returns null again.
        prefs(context).edit().putString(KEY_USER, new Gson().toJson(userBean)).commit();
    }

    public static void clearUserBean(Context context) {
        prefs(context).edit().remove(KEY_USER).commit();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found; if it is not, the version code reads
            // as 0.
            return 0;
        }
    }

    /** Whether the user agreed to the user agreement and privacy policy once. */
    public static boolean isAgree(Context context) {
        return prefs(context).getBoolean(KEY_AGREE, false);
    }

    public static void setAgree(Context context) {
        prefs(context).edit().putBoolean(KEY_AGREE, true).commit();
    }
}
