/*
 * Shows one of two static document screens, chosen by a string extra, with a back button that
 * closes it. Callers start it through toXyActivity, which stores the tag under the private key
 * that onCreate reads back. TAG_USER selects the user layout and title, and any other value
 * selects the second layout and title. onImmersiveStatus then stretches the title bar by the
 * status bar height so the bar can sit under a translucent status bar.
 */
package com.telvetec.wisleapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.base.BaseActivity;
import com.telvetec.wisleapp.util.DeviceUtil;
import com.telvetec.wisleapp.util.FastClickUtils;

public class XyActivity extends BaseActivity
{
    /**
     * Intent extra key shared by toXyActivity and onCreate; the value stored under it is expected
     * to be TAG_USER or TAG_YS.
     */
    private static String TAG = "tag";
    public static String TAG_USER = "tag_user";
    public static String TAG_YS = "tag_ys";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The extra must be present and non-null, because equals is called on it directly;
        // toXyActivity is the only shown code that puts it.
        String tag = getIntent().getStringExtra(TAG);
        if (tag.equals(TAG_USER))
        {
            setContentView(R.layout.activity_xy_user);
        }
        else
        {
            setContentView(R.layout.activity_xy_ys);
        }
        TextView tvTitle = findViewById(R.id.tv_title);
        // The title uses the same test as the layout choice, so any tag other than TAG_USER gets
        // the second title.
        tvTitle.setText(tag.equals(TAG_USER) ? "用户协议" : "隐私政策");
        onImmersiveStatus(findViewById(R.id.rl_title));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Taps that FastClickUtils reports as fast clicks are ignored, so the close is not
                // triggered again by them.
                if (FastClickUtils.isFastClick())
                {
                    return;
                }
                finish();
            }
        });
    }

    public static void toXyActivity(Activity activity, String tag)
    {
        Intent intent = new Intent();
        intent.putExtra(TAG, tag);
        intent.setClass(activity, XyActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onImmersiveStatus(View layout)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // The cast requires the title view to sit in a LinearLayout; layout params of any
            // other parent type throw ClassCastException.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)layout.getLayoutParams();
            int paddingLeft = layout.getPaddingLeft();
            int paddingRight = layout.getPaddingRight();
            int paddingBottom = layout.getPaddingBottom();
            int paddingTop = layout.getPaddingTop();
            int statusHeight = DeviceUtil.getStatusBarHeight(this);
            // Example: a 56px bar under a 24px status bar becomes 80px tall and gains 24px of top
            // padding, so its original content stays below the status bar.
            lp.height += statusHeight;
            layout.setPadding(paddingLeft, paddingTop + statusHeight, paddingRight, paddingBottom);
            layout.setLayoutParams(lp);
            // The translucent status bar lets the window draw under it, and the extra padding
            // makes room for that; below API 21 nothing is changed.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
