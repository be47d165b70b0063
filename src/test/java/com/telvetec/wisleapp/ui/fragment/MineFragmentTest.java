/*
 * Drives the mine tab of MainActivity through three pops in a fixed order. The update-check pop is
 * closed with its cancel button, the first logout pop is closed with Back, and a second logout pop
 * is confirmed. Confirming clears the saved user, starts LoginActivity and finishes the main
 * screen. The storage permission is granted before the main screen opens, ahead of the update
 * check.
 */
package com.telvetec.wisleapp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.StandIn;
import com.telvetec.wisleapp.ui.activity.LoginActivity;
import com.telvetec.wisleapp.ui.activity.MainActivity;
import com.telvetec.wisleapp.util.CommonUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 16: the mine tab checks for updates and logs out through its pop, which Back closes first. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @After
    public void settle() throws Exception {
        StandIn.settle();
    }

    @Test
    public void mineTabChecksForUpdatesAndLogsOutThroughItsPop() throws Exception {
        StandIn.start();
        StandIn.login("admin");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rb_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the mine radio button selects entry 3 of activity.list, and that fragment's
        // view holds the update and logout rows.
        View mine = activity.list.get(3).getView();

        mine.findViewById(R.id.tv_check_update).performClick();
        // The update pop is not there straight after the click, so the test polls until one
        // appears.
        StandIn.waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow update = shadowOf(app).getLatestPopupWindow();
        update.getContentView().findViewById(R.id.tv_cancel).performClick();
        assertFalse(update.isShowing());

        mine.findViewById(R.id.tv_logout).performClick();
        // The logout pop shows at once, so it is read without waiting.
        PopupWindow logout = shadowOf(app).getLatestPopupWindow();
        assertTrue(logout.isShowing());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown returning true shows that the activity used Back to close the pop instead of
        // leaving the screen.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(logout.isShowing());

        mine.findViewById(R.id.tv_logout).performClick();
        // The latest pop is now the second logout pop, because the first one was dismissed.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm).performClick();
        assertNull(CommonUtil.getLocalUserBean(app));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
