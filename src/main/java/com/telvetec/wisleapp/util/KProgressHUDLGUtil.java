/*
 * Keeps one spinning progress HUD in a static field so screens can show and hide a loading
 * indicator. openDlgWithMSG builds and shows a new HUD only when none is on screen, and closeDlg
 * dismisses it. Exceptions from either call are printed and swallowed.
 */
package com.telvetec.wisleapp.util;

import android.content.Context;
import android.text.TextUtils;

import com.kaopiz.kprogresshud.KProgressHUD;

public class KProgressHUDLGUtil {
    /**
     * Shared by all callers, so an open while one is showing keeps the first HUD and its label.
     */
    private static KProgressHUD dlg;

    private KProgressHUDLGUtil() {
    }

    /**
     * 打开dialog
     */
    public static void openDlg(Context context, boolean isCancelable) {
        // Passing null means no label is set.
        openDlgWithMSG(context, isCancelable, null);
    }

    /**
     * 打开dialog
     */
    public static void openDlgWithMSG(Context context, boolean isCancelable, String msg) {
        try {
            // 当前界面上没有显示 创建dlg 否则 复用
            if (null == dlg || !dlg.isShowing()) {
                dlg = KProgressHUD.create(context)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(isCancelable);
                if (!TextUtils.isEmpty(msg)) {
                    dlg.setLabel(msg);
                }
                dlg.setAutoDismiss(false).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭dialog
     */
    public static void closeDlg() {
        try {
            if (null != dlg && dlg.isShowing()) {
                dlg.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
