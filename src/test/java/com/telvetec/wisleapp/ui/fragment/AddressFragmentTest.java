/*
 * Tests the hospitals tab of MainActivity for admin. setUp opens the tab, takes the
 * AddressFragment at index 2 of main.list, and waits until its list shows two hospitals. Searching
 * sets the query and fires the IME search action, as the keyboard's search key would. Tapping a
 * hospital stores it as the user's default, returns the pager to the devices page, and reloads
 * DeviceTypeFragment for that hospital. The city test follows the request with code 2 into the
 * city picker and hands the picker's result back to the main activity by hand.
 */
package com.telvetec.wisleapp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.StandIn;
import com.telvetec.wisleapp.ui.activity.MainActivity;
import com.telvetec.wisleapp.ui.activity.MeituanSelectCityActivity;
import com.telvetec.wisleapp.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 13 and 14: the hospitals tab with its search, default hospital and city. */
@RunWith(RobolectricTestRunner.class)
public class AddressFragmentTest {
    private MainActivity main;
    private AddressFragment f;

    @After
    public void settle() throws Exception {
        StandIn.settle();
    }

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.login("admin");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_address).performClick();
        f = (AddressFragment) main.list.get(2);
        // rvMain stays null until the fragment's view exists, so it is checked before its adapter.
        StandIn.waitUntil(() -> f.rvMain != null && f.rvMain.getAdapter().getItemCount() == 2);
    }

    private View row(RecyclerView rv, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idle first so the holders are bound; findViewHolderForAdapterPosition returns null for a
        // position that is not bound.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private String name(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }

    private void search(String query) {
        f.etSearch.setText(query);
        // onEditorAction with IME_ACTION_SEARCH runs the same listener the keyboard's search key
        // would.
        f.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchFiltersAndTapMakesTheHospitalTheDefault() throws Exception {
        assertEquals("市第一人民医院", name(f.rvMain, 0, R.id.tv_name));
        search("中心");
        assertEquals(1, f.rvMain.getAdapter().getItemCount());
        assertEquals("市中心医院", name(f.rvMain, 0, R.id.tv_name));
        search("");
        assertEquals(2, f.rvMain.getAdapter().getItemCount());

        // The second row is the hospital with id 2, which becomes the stored default.
        row(f.rvMain, 1).performClick();
        assertEquals(2, CommonUtil.getLocalUserBean(main).getDefault_hospital().getId());
        assertEquals(0, main.vpContain.getCurrentItem());
        DeviceTypeFragment devices = (DeviceTypeFragment) main.list.get(0);
        // The devices tab header is the local_hospital text followed by the new hospital's name.
        assertEquals(main.getString(R.string.local_hospital) + "市中心医院", devices.tvName.getText().toString());
        // The devices tab reloads for hospital 2, and its second entry is that hospital's device
        // type.
        StandIn.waitUntil(() -> devices.rvMain.getAdapter().getItemCount() == 2
                && "消毒机".equals(name(devices.rvMain, 1, R.id.tv_device_name)));
    }

    @Test
    public void pickedCityComesBackToTheTab() {
        f.tvAddress.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        MeituanSelectCityActivity picker = Robolectric.buildActivity(MeituanSelectCityActivity.class, started.intent).setup().get();
        assertEquals(picker.getString(R.string.screen_current_city) + "北京",
                ((TextView) picker.findViewById(R.id.tv_current)).getText().toString());
        // Clicking list position 1 picks a city and finishes the picker with a result.
        shadowOf((ListView) picker.findViewById(R.id.lv_city)).performItemClick(1);
        assertTrue(picker.isFinishing());
        // The result of a separately built activity is not delivered on its own, so the test
        // passes the picker's result code and intent to main with receiveResult.
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("上海", f.tvAddress.getText().toString());
    }
}
