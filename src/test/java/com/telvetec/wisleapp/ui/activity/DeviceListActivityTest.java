/*
 * Exercises the list of one device category of hospital 1, grouped by department. setUp opens
 * DeviceListActivity with a title and categoryId 1, then waits for three department rows and the
 * main switch name. The helpers read the screen by laying the RecyclerView out at a fixed size, so
 * every department row and its nested device list exist as views. They read the server's own state
 * through StandIn.ask to compare it with what the rows show. The on and off fields hold the two
 * status texts the rows and the main switch display.
 */
package com.telvetec.wisleapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.StandIn;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 to 9: category 1 of hospital 1 by department, its switches, resets and main switch. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    private DeviceListActivity activity;
    private String on;
    private String off;

    @After
    public void settle() throws Exception {
        StandIn.settle();
    }

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.login("admin");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceListActivity.class)
                .putExtra("title", "空气净化器").putExtra("categoryId", 1);
        activity = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
        // Waiting on both the department count and a non-empty main switch name keeps the tests
        // from reading a half-filled screen.
        StandIn.waitUntil(() -> activity.rvMain.getAdapter().getItemCount() == 3 && activity.tvMainName.length() > 0);
        on = activity.getString(R.string.launching);
        off = activity.getString(R.string.breakdown);
    }

    /**
     * This is a plain text match on the raw response: it is true only when the body holds "state":
     * "on" with exactly that spacing.
     */
    private boolean isOn(String path) throws Exception {
        return StandIn.ask(path, false).contains("\"state\": \"on\"");
    }

    /** Device row i of department row dept, bound and laid out. */
    private View row(int dept, int i) {
        // Idle first so that any posted adapter updates are applied before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = activity.rvMain;
        // An exact 1080 by 4000 layout gives the list room to bind every department, so
        // findViewHolderForAdapterPosition finds rows that would otherwise be unbound and return
        // null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        View department = rv.findViewHolderForAdapterPosition(dept).itemView;
        // A negative i returns the department row itself; for example, row(2, -1) gives the third
        // department's header. Otherwise i is a child index in that department's nested rv_item
        // list.
        return i < 0 ? department : ((RecyclerView) department.findViewById(R.id.rv_item)).getChildAt(i);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String status(int dept, int i) {
        return text(row(dept, i), R.id.tv_status);
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsDevicesByDepartmentUnderTheMainSwitchAndAPullReloads() throws Exception {
        assertEquals("空气净化器", activity.tvTitle.getText().toString());
        assertEquals("儿科", text(row(2, -1), R.id.tv_dep_title));
        assertEquals("外科监测点-01", text(row(1, 1), R.id.tv_device_name));
        assertEquals("总开关", activity.tvMainName.getText().toString());
        assertEquals(on, activity.tvStatus.getText().toString());
        assertTrue(activity.sbStatus.isChecked());

        // Flips device 3 on the server directly, without the activity knowing, so only a reload
        // can bring the new state onto the screen.
        StandIn.ask("/api/acs/devices/3/toggle", true);
        // The swipe listener is the private mListener field of SwipeRefreshLayout, so the test
        // reaches it by reflection and calls onRefresh as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.refreshLayout)).onRefresh();
        StandIn.waitUntil(() -> on.equals(status(1, 0)));
        // The first device of the second department is the one toggled: it now reads on, with an
        // empty performance text.
        assertEquals("", text(row(1, 0), R.id.tv_performance));
        assertTrue(isOn("/api/acs/devices/main?hospital=1"));
    }

    @Test
    public void rowsShowStatePerformanceResetAndValue() throws Exception {
        // The rows are fetched once here and checked below; each row() call re-lays out the list
        // but returns the views currently bound.
        View d1 = row(0, 0), d2 = row(0, 1), d4 = row(1, 1), d5 = row(2, 0);
        assertEquals(on, text(d1, R.id.tv_status));
        assertTrue(((CompoundButton) d1.findViewById(R.id.sb_status)).isChecked());
        assertEquals("正常", text(d1, R.id.tv_performance));
        assertEquals(View.VISIBLE, d1.findViewById(R.id.tv_reset).getVisibility());
        assertEquals(off, text(d2, R.id.tv_status));
        assertFalse(((CompoundButton) d2.findViewById(R.id.sb_status)).isChecked());
        assertEquals(View.GONE, d2.findViewById(R.id.ll_performance).getVisibility());
        assertEquals(View.GONE, d2.findViewById(R.id.tv_reset).getVisibility());
        // A device with no switch hides sb_status and shows a reading with its unit instead.
        assertEquals(View.GONE, d4.findViewById(R.id.sb_status).getVisibility());
        // The expected reading is the last_log value of the second device in the second
        // department, so the test follows whatever value the server data holds.
        String last = new JSONObject(StandIn.ask("/api/acs/devices?hospital=1&category=1", false)).getJSONArray("data")
                .getJSONObject(1).getJSONArray("devices").getJSONObject(1).getJSONObject("last_log").getString("value");
        assertEquals(last + "μg/m³", text(d4, R.id.tv_value) + text(d4, R.id.tv_unit));
        assertEquals("报警", text(d5, R.id.tv_performance));
    }

    @Test
    public void aToggleIsSentOnceAndTheListReloads15sLater() throws Exception {
        View sb = row(0, 0).findViewById(R.id.sb_status);
        sb.performClick();
        // The toast confirms the command went out; the row already reads closing while the server
        // reports the device off.
        StandIn.waitUntil(() -> "指令已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.closing), status(0, 0));
        assertFalse(isOn("/api/acs/devices/1"));
        // A second tap one second later must send nothing. If it sent a toggle, the device would
        // be on again when the list reloads.
        StandIn.pass(Duration.ofSeconds(1));
        sb.performClick();
        // Thirteen seconds on, which is 14 seconds after the first tap, the row still reads
        // closing because the reload is due 15 seconds after that tap.
        StandIn.pass(Duration.ofSeconds(13));
        assertEquals(activity.getString(R.string.closing), status(0, 0));
        StandIn.pass(Duration.ofSeconds(1));
        // At 15 seconds the reload runs and the row settles to off, matching the server, which
        // shows the second tap sent no toggle.
        StandIn.waitUntil(() -> off.equals(status(0, 0)));
        assertFalse(isOn("/api/acs/devices/1"));
    }

    @Test
    public void resetAsksThenSaysDoneAndReloads10sAfterTheAnswer() throws Exception {
        row(2, 0).findViewById(R.id.tv_reset).performClick();
        assertEquals("确认要重置该设备的状态吗？", text(dialog().getWindow().getDecorView(), R.id.tv_msg));
        dialog().findViewById(R.id.tv_confirm).performClick();
        // Waits until the reset answer has arrived and the main looper holds a task due more than
        // 9 seconds ahead. That is the 10 second follow-up, counted from the answer rather than
        // from the tap.
        StandIn.waitUntil(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                > SystemClock.uptimeMillis() + 9000);
        // At 9 seconds no toast has shown yet; at 10 seconds the done toast appears and the reload
        // shows the device off.
        StandIn.pass(Duration.ofSeconds(9));
        assertNull(ShadowToast.getTextOfLatestToast());
        StandIn.pass(Duration.ofSeconds(1));
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
        StandIn.waitUntil(() -> off.equals(status(2, 0)));
    }

    @Test
    public void mainSwitchOffAsksFirstOnGoesAtOnceAndSwitchedDevicesFollow() throws Exception {
        // Turning the main switch off asks first. Cancelling leaves the switch checked and leaves
        // the device rows unchanged.
        activity.sbStatus.performClick();
        dialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(activity.sbStatus.isChecked());
        assertEquals(off, status(0, 1));

        // Confirming sends the change: rows with a switch then read off, and the switchless device
        // in the second department hides its status.
        activity.sbStatus.performClick();
        dialog().findViewById(R.id.tv_confirm).performClick();
        StandIn.waitUntil(() -> "关闭成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(isOn("/api/acs/devices/main?hospital=1"));
        assertEquals(off, activity.tvStatus.getText().toString());
        assertEquals(off, status(0, 0));
        assertEquals(off, status(2, 0));
        assertEquals(View.GONE, row(1, 1).findViewById(R.id.tv_status).getVisibility());

        // Switching back on needs no dialog. The second device of the first department, off before
        // any of this, now reads on, so devices follow the main switch instead of returning to
        // their earlier states.
        activity.sbStatus.performClick();
        StandIn.waitUntil(() -> "开启成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(isOn("/api/acs/devices/main?hospital=1"));
        assertEquals(on, status(0, 1));
    }

    @Test
    public void aDeviceWithoutSwitchOpensItsParametersAndOneOpensItsLog() throws Exception {
        // The switchless device row opens DeviceParameterList, whose three parameter rows are
        // waited for before the second one is checked.
        row(1, 1).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DeviceParameterList list = Robolectric.buildActivity(DeviceParameterList.class, intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_main);
        StandIn.waitUntil(() -> rv.getChildCount() == 3);
        assertEquals("外科监测点-01", text(list.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("甲醛", text(rv.getChildAt(1), R.id.tv_name));

        rv.getChildAt(1).performClick();
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeviceLogActivity.class.getName(), intent.getComponent().getClassName());
        // The parameter id travels to the log screen as the string extra pId, here "4" for the
        // second parameter row.
        assertEquals("4", intent.getStringExtra("pId"));
        assertEquals("甲醛", intent.getStringExtra("name"));
    }
}
