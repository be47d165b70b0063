/*
 * Covers the login screen. start builds LoginActivity with an optional intent and sends window
 * focus, because the tests expect the consent pop to be showing right after start. The tests check
 * the consent pop and its two links, refusing consent, the form's empty and wrong-password errors,
 * and storing the user bean on success. They also check that a stored user skips straight to
 * MainActivity unless the formError extra is set. CommonUtil keeps the consent and the local user
 * between steps, which is why a second start can behave differently from the first.
 */
package com.telvetec.wisleapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.StandIn;
import com.telvetec.wisleapp.util.CommonUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: the consent pop and logging in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Application app;

    @After
    public void settle() throws Exception {
        StandIn.settle();
    }

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    private LoginActivity start(Intent intent) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    private PopupWindow pop() {
        // This is the application-wide latest popup, so comparing it by identity shows whether a
        // later start opened a new one.
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void consentPopShowsUntilAgreedOnce() {
        start(null);
        PopupWindow pop = pop();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.tv_agree).performClick();
        assertFalse(pop.isShowing());
        // Agreeing is stored, as CommonUtil.isAgree shows.
        assertTrue(CommonUtil.isAgree(app));

        // After agreeing, a second start opens no pop: the latest popup is still the first one.
        start(null);
        assertTrue(pop() == pop);
    }

    @Test
    public void consentLinksOpenTheAgreementAndPolicyAndNotAgreeingCloses() {
        LoginActivity activity = start(null);
        TextView content = pop().getContentView().findViewById(R.id.tv_xy_content);
        // The consent text carries exactly two ClickableSpans, and clicking each one starts
        // XyActivity.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] titles = new String[2];
        for (int i = 0; i < 2; i++) {
            // The title of the XyActivity built from the started intent tells which document the
            // span opened.
            links[i].onClick(content);
            Intent intent = shadowOf(app).getNextStartedActivity();
            XyActivity xy = Robolectric.buildActivity(XyActivity.class, intent).setup().get();
            titles[i] = ((TextView) xy.findViewById(R.id.tv_title)).getText().toString();
            StandIn.pass(Duration.ofSeconds(1));
        }
        assertEquals("隐私政策", titles[0]);
        assertEquals("用户协议", titles[1]);

        // Not agreeing finishes the login screen and stores no consent.
        pop().getContentView().findViewById(R.id.tv_not_agree).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(CommonUtil.isAgree(app));
    }

    private void fillAndLogin(LoginActivity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.tv_login).performClick();
    }

    @Test
    public void loginStoresTheUserAndOpensMain() throws Exception {
        // Consent is stored beforehand so that no pop covers the form.
        CommonUtil.setAgree(app);
        LoginActivity activity = start(null);
        // An empty password is rejected locally, with a toast and no stored user.
        fillAndLogin(activity, "admin", "");
        assertEquals(activity.getString(R.string.screen_login_empty), ShadowToast.getTextOfLatestToast());
        assertNull(CommonUtil.getLocalUserBean(app));

        // A wrong password reaches the server, and its message is shown while still no user is
        // stored.
        fillAndLogin(activity, "admin", "wrong");
        StandIn.waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(CommonUtil.getLocalUserBean(app));

        fillAndLogin(activity, "admin", "123456");
        StandIn.waitUntil(() -> CommonUtil.getLocalUserBean(app) != null);
        // Admin comes back with two hospitals, the case MainActivityTest ties to a visible
        // hospitals tab.
        assertEquals(2, CommonUtil.getLocalUserBean(app).getHospitals());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedUserSkipsTheFormUnlessFormError() throws Exception {
        // StandIn.login leaves a stored user, so start finishes at once and forwards to
        // MainActivity.
        StandIn.login("nurse");
        assertTrue(start(null).isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The formError extra keeps the form open even with a stored user.
        LoginActivity form = start(new Intent(app, LoginActivity.class).putExtra("formError", true));
        assertFalse(form.isFinishing());
        assertTrue(form.findViewById(R.id.et_account).isShown());
    }
}
