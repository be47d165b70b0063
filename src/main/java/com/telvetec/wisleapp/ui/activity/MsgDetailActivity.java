/*
 * Fills a message detail screen from a MsgBean.DataBeanX passed in the intent. It shows the title,
 * then the device name when the message carries one, then the creation time.
 */
package com.telvetec.wisleapp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.base.BaseActivity;
import com.telvetec.wisleapp.bean.MsgBean;

/**
 * Shows one message handed over as the Serializable extra "msg".
 */
public class MsgDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        onImmersiveStatus(findViewById(R.id.rl_title));
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.screen_msg_detail);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        MsgBean.DataBeanX msg = (MsgBean.DataBeanX) getIntent().getSerializableExtra("msg");
        // The title bar and back arrow are set up before this early return, so a missing message
        // or a message without data still leaves a screen the user can close. Its detail texts
        // stay as the layout defines them.
        if (msg == null || msg.getData() == null) {
            return;
        }
        ((TextView) findViewById(R.id.tv_msg_title)).setText(msg.getData().getTitle());
        // The device line is written only when both meta and device are present. Otherwise
        // tv_dev_name keeps its layout text, and the time below is still set.
        if (msg.getData().getMeta() != null && msg.getData().getMeta().getDevice() != null) {
            ((TextView) findViewById(R.id.tv_dev_name)).setText(
                    getString(R.string.screen_msg_device) + msg.getData().getMeta().getDevice().getName());
        }
        ((TextView) findViewById(R.id.tv_time)).setText(msg.getCreated_at());
    }
}
