/*
 * Checks that MainActivity's bottom RadioGroup and its ViewPager stay in step. Admin sees the
 * hospitals tab with four pages, the hospitals page at index 2. Nurse has that tab hidden and only
 * three pages, so every page after it moves down one index. Clicking a radio button moves the
 * pager, and moving the pager checks the matching button. The last test presses Back twice and
 * traps System.exit with a SecurityManager so the test JVM keeps running.
 */
package com.telvetec.wisleapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.StandIn;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 3: the bottom menu and the pager stay in step; Back twice exits. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void settle() throws Exception {
        StandIn.settle();
    }

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    private int checked(MainActivity activity) {
        return ((RadioGroup) activity.findViewById(R.id.rg_menu)).getCheckedRadioButtonId();
    }

    @Test
    public void menuAndPagerStayInStepWithTheHospitalsTabForTwoHospitals() throws Exception {
        StandIn.login("admin");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rb_address).getVisibility());
        // With admin the pages run devices 0, hospitals 2 and mine 3.
        assertEquals(4, activity.vpContain.getAdapter().getCount());

        activity.findViewById(R.id.rb_address).performClick();
        assertEquals(2, activity.vpContain.getCurrentItem());
        activity.vpContain.setCurrentItem(3);
        assertEquals(R.id.rb_mine, checked(activity));
        activity.findViewById(R.id.rb_device).performClick();
        assertEquals(0, activity.vpContain.getCurrentItem());
    }

    @Test
    public void hiddenHospitalsTabShiftsThePageIndex() throws Exception {
        StandIn.login("nurse");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.rb_address).getVisibility());
        assertEquals(3, activity.vpContain.getAdapter().getCount());

        // With three pages, index 2 maps to rb_mine and index 1 to rb_msg.
        activity.vpContain.setCurrentItem(2);
        assertEquals(R.id.rb_mine, checked(activity));
        activity.vpContain.setCurrentItem(1);
        assertEquals(R.id.rb_msg, checked(activity));
        activity.findViewById(R.id.rb_mine).performClick();
        assertEquals(2, activity.vpContain.getCurrentItem());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        StandIn.login("admin");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back only toasts and leaves the activity running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.once_again_to_exit_program), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The second Back is expected to call System.exit(0). A manager whose checkExit throws
        // turns that call into a SecurityException the test can catch, and its empty
        // checkPermission allows everything else, including putting the old manager back.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        // If no exit is attempted, nothing is thrown, the catch is skipped, and only isFinishing
        // is checked.
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        } catch (SecurityException exited) {
            assertEquals("exit 0", exited.getMessage());
        } finally {
            // Restoring the previous manager in finally keeps later tests from having their exits
            // blocked.
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
    }
}
