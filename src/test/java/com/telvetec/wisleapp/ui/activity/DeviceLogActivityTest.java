/*
 * Checks the log screen for one parameter. setUp opens DeviceLogActivity with pId "3" and the name
 * PM2.5, then waits for the current value. pick taps the horizontal date picker by touch, and rows
 * counts the laid-out log rows after draining the main looper. The tests count requests through
 * fetches as they move one item left or right. They check that each day is fetched once and later
 * shown again without a new dialog, including a day with no entries.
 */
package com.telvetec.wisleapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.StandIn;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 10: PM2.5 of device 4 for the day picked; fetched days are cached. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLogActivityTest {
    private DeviceLogActivity activity;

    @After
    public void settle() throws Exception {
        StandIn.settle();
    }

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.login("admin");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceLogActivity.class)
                .putExtra("pId", "3").putExtra("name", "PM2.5");
        activity = Robolectric.buildActivity(DeviceLogActivity.class, intent).setup().get();
        StandIn.waitUntil(() -> activity.tvValue.length() > 0);
    }

    /** Taps the picker's item that far from the middle one, as a finger does. */
    private void pick(int relative) {
        // x is the picker's middle plus whole item widths; for example, relative -1 lands one item
        // to the left of the middle and 1 lands one item to the right.
        float x = activity.ssp.getWidth() / 2f + relative * activity.ssp.getItemWidth();
        // A down and then an up at the same point is read as a tap rather than a drag.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            activity.ssp.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 20, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int rows() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.rvLog.getChildCount();
    }

    private String row(int i, int id) {
        return ((TextView) activity.rvLog.getChildAt(i).findViewById(id)).getText().toString();
    }

    /** Each fetch opens the progress dialog. */
    private int fetches() {
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void showsTodayWithTheCurrentValueThenFetchesAPickedDayOnceAndKeepsIt() throws Exception {
        assertEquals("当前PM2.5含量", activity.tvName.getText().toString());
        // The header is today's date in yyyy.M form, so a single-digit month has no leading zero.
        assertEquals(new SimpleDateFormat("yyyy.M").format(new Date()), activity.tvDate.getText().toString());
        int today = rows();
        assertEquals("00:00:00", row(0, R.id.tv_time));
        // The current value is the value in the last row of today's log.
        assertEquals(row(today - 1, R.id.tv_value), activity.tvValue.getText().toString());
        assertTrue(activity.tvValue.getText().toString().endsWith("μg/m³"));
        // One dialog so far, from the initial fetch of today.
        assertEquals(1, fetches());

        pick(-1);
        StandIn.waitUntil(() -> rows() == 4);
        assertEquals("18:00:00", row(3, R.id.tv_time));
        assertEquals(2, fetches());
        pick(1);
        // Moving back to today restores its rows at once, with no dialog, because the first day is
        // kept.
        assertEquals(today, rows());
        pick(-1);
        assertEquals(4, rows());
        // Returning to the day fetched earlier shows its 4 rows again and leaves the count at two.
        assertEquals(2, fetches());
    }

    @Test
    public void anEmptyDayShowsNoRowsKeepsTheCurrentValueAndIsNotFetchedAgain() throws Exception {
        CharSequence value = activity.tvValue.getText();
        // The item to the right of the middle is a day with no entries; picking it leaves the
        // current value as it was.
        pick(1);
        StandIn.waitUntil(() -> rows() == 0);
        assertEquals(value.toString(), activity.tvValue.getText().toString());
        pick(-1);
        assertTrue(rows() > 0);
        pick(1);
        assertEquals(0, rows());
        // Still two fetches, today and the empty day, so an empty result is kept like any other.
        assertEquals(2, fetches());
    }
}
