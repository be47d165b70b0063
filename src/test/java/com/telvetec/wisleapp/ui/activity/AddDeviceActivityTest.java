/*
 * Drives the add-device screen the way a user reaches it. setUp logs in as admin, opens the main
 * screen, switches to the devices tab and taps the first fragment's extra action, then builds
 * AddDeviceActivity from the intent that tap started. Each test fills the name and department
 * fields through submit, which clicks submit and drains the main looper. The tests then check the
 * latest toast, whether the screen finishes, and what the server's device listing holds
 * afterwards.
 */
package com.telvetec.wisleapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.StandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 15: the devices tab's add button sends a new device to the server. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {
    private AddDeviceActivity add;

    @After
    public void settle() throws Exception {
        StandIn.settle();
    }

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.login("admin");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_device).performClick();
        main.list.get(0).getView().findViewById(R.id.tv_extra).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        add = Robolectric.buildActivity(AddDeviceActivity.class, started).setup().get();
        // The category spinner fills in after the screen opens, so waiting for its three entries
        // keeps setSelection(1) in the first test from landing on an empty spinner.
        StandIn.waitUntil(() -> add.spCategory.getCount() == 3);
    }

    private void submit(String name, String department) {
        ((EditText) add.findViewById(R.id.et_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_department)).setText(department);
        add.findViewById(R.id.tv_submit).performClick();
        // Idling the main looper runs the work the click posted, so a local validation toast is
        // readable as soon as submit returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filledFormAddsTheDeviceToItsCategory() throws Exception {
        ((Spinner) add.findViewById(R.id.sp_category)).setSelection(1);
        submit("外科新风-01", "外科");
        StandIn.waitUntil(add::isFinishing);
        assertEquals(add.getString(R.string.screen_add_success), ShadowToast.getTextOfLatestToast());
        // Spinner position 1 is expected to send category 2, and index 1 of its data array is the
        // department group the new device should have joined.
        JSONObject group = new JSONObject(StandIn.ask("/api/acs/devices?hospital=1&category=2", false))
                .getJSONArray("data").getJSONObject(1); // 内科, now 外科, 急诊科
        assertEquals("外科", group.getJSONObject("department").getString("name"));
        assertEquals("外科新风-01", group.getJSONArray("devices").getJSONObject(0).getString("name"));
    }

    @Test
    public void emptyFieldSendsNothingAndTheServersRefusalShows() throws Exception {
        // A department of only a space counts as empty, so the screen toasts locally and sends no
        // request.
        submit("外科新风-01", " ");
        Thread.sleep(300); // a request sent would come back refused, with the server's toast
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(add.getString(R.string.screen_add_empty), ShadowToast.getTextOfLatestToast());

        // This name already exists in the hospital, so the server refuses it, its message becomes
        // the toast, and the screen stays open.
        submit("内科净化器-01", "内科");
        StandIn.waitUntil(() -> "该医院已有同名设备".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
    }
}
