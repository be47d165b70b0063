/*
 * Checks that the first fragment of MainActivity, after an admin login, shows three device
 * categories under a header naming the current hospital, and that tapping the second category
 * starts DeviceListActivity with that category's title and id. The grid is filled from a request,
 * so the test polls the item count and then idles the main looper before it reads any row views.
 */
package com.telvetec.wisleapp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.StandIn;
import com.telvetec.wisleapp.ui.activity.DeviceListActivity;
import com.telvetec.wisleapp.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: the devices tab shows the default hospital's categories; a tap opens that category's list. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTypeFragmentTest {

    @After
    public void settle() throws Exception {
        StandIn.settle();
    }

    @Test
    public void categoriesOfTheDefaultHospitalOpenTheirDeviceList() throws Exception {
        StandIn.start();
        StandIn.login("admin");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceTypeFragment fragment = (DeviceTypeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        RecyclerView grid = fragment.getView().findViewById(R.id.rv_main);
        // Polling the count lets the request finish at its own pace; the idle that follows lays
        // the rows out so getChildAt can find them.
        StandIn.waitUntil(() -> grid.getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前医院：市第一人民医院", fragment.tvName.getText().toString());
        assertEquals("新风系统", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_device_name)).getText().toString());

        // Row index 1 holds the category with id 2, so the intent carries both its title and that
        // id, and the default 0 of getIntExtra would show if the id were missing.
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("新风系统", intent.getStringExtra("title"));
        assertEquals(2, intent.getIntExtra("categoryId", 0));
    }
}
