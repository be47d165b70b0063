package com.telvetec.wisleapp.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private PopupWindow startAndGetPop() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controller.windowFocusChanged(true);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void consentPopShowsUntilAgreedOnce() throws Exception {
        StandIn.start();
        PopupWindow pop = startAndGetPop();
        assertNotNull(pop);
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.tv_agree).performClick();
        assertFalse(pop.isShowing());

        StandIn.pass(java.time.Duration.ofSeconds(1));
        PopupWindow again = startAndGetPop();
        assertTrue(again == pop || again == null || !again.isShowing());
    }
}
