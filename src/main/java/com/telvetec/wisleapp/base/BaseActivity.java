package com.telvetec.wisleapp.base;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.telvetec.wisleapp.util.DeviceUtil;

/**
 * Base of every screen: a FragmentActivity whose title bar can reach under a translucent status bar.
 */
public class BaseActivity extends FragmentActivity {

    public Activity getContext() {
        return this;
    }

    /**
     * On API 21 and above the title bar grows by the status bar height, in its height and its top
     * padding, whatever its parent is.
     */
    public void onImmersiveStatus(View layout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams lp = layout.getLayoutParams();
            int statusHeight = DeviceUtil.getStatusBarHeight(this);
            lp.height += statusHeight;
            layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop() + statusHeight,
                    layout.getPaddingRight(), layout.getPaddingBottom());
            layout.setLayoutParams(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
