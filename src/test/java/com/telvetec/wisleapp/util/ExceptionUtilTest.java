/*
 * Opens MainActivity under several failing replies and checks the toast and follow-up each gives.
 * An expired token leads back to the login form with formError set. An errno 9001 body shows its
 * own message, clears the saved user and opens login. A 500 reply and an unreachable address each
 * show their own string. handleCustomResponse, called directly, prefers a contact error over the
 * message. answerEverything points the app at a local HttpServer that returns one fixed code and
 * body for any path.
 */
package com.telvetec.wisleapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.sun.net.httpserver.HttpServer;
import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.StandIn;
import com.telvetec.wisleapp.bean.UserBean;
import com.telvetec.wisleapp.ui.activity.LoginActivity;
import com.telvetec.wisleapp.ui.activity.MainActivity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 18: each failure of a request, as the devices tab meets it when the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionUtilTest {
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

    /** Points the app at a server that answers every request with this code and body. */
    private void answerEverything(int code, String body) throws Exception {
        // Port 0 lets the system pick a free port, which getAddress then reports for the property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The length header uses the UTF-8 byte count, which differs from the character count
            // for the Chinese message bodies.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("wisle.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void openMainAndWaitForToast(String toast) throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The toast is polled because it follows the request rather than the activity's setup.
        StandIn.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Intent nextLoginIntent() {
        Intent intent;
        do {
            // Activities started earlier are skipped until a LoginActivity intent is found; if
            // none was started, getNextStartedActivity returns null and the loop fails the test
            // with a NullPointerException.
            intent = shadowOf(app).getNextStartedActivity();
        } while (!LoginActivity.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    @Test
    public void unauthorizedOpensTheLoginFormAgain() throws Exception {
        UserBean user = StandIn.login("admin");
        // The saved user is round-tripped through Gson with its access token replaced by
        // "expired", so the next request carries a token the server refuses.
        CommonUtil.saveUserBean(app, new com.google.gson.Gson().fromJson(
                new com.google.gson.Gson().toJson(user).replace(user.getAccess_token(), "expired"), UserBean.class));
        openMainAndWaitForToast(app.getString(R.string.pls_re_login));
        assertTrue(nextLoginIntent().getBooleanExtra("formError", false));
    }

    @Test
    public void errno9001ShowsTheMessageThenClearsTheUser() throws Exception {
        StandIn.login("admin");
        // A 200 reply can still carry errno 9001, and its message is expected in the toast as
        // sent.
        answerEverything(200, "{\"errno\":\"9001\",\"message\":\"账号已在别处登录\"}");
        openMainAndWaitForToast("账号已在别处登录");
        assertNull(CommonUtil.getLocalUserBean(app));
        nextLoginIntent();
    }

    @Test
    public void serverErrorsAndAnUnreachableServerGiveTheirToasts() throws Exception {
        StandIn.login("admin");
        answerEverything(500, "{}");
        openMainAndWaitForToast(app.getString(R.string.pls_wait_retry));

        // After the 500 case, the unreachable address makes a second MainActivity fail to connect.
        System.setProperty("wisle.server", "http://127.0.0.1:9");
        openMainAndWaitForToast(app.getString(R.string.pls_check_net));
        StandIn.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is the loading HUD, which must be dismissed after the failure rather
        // than left showing.
        assertTrue(dialog instanceof KProgressHUD && !dialog.isShowing());
    }

    @Test
    public void unprocessableBodiesShowTheContactErrorFirstElseTheMessage() throws Exception {
        StandIn.login("admin");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This body has both a message and a contact error, and the contact error is the one
        // shown.
        ExceptionUtil.handleCustomResponse(activity,
                "{\"message\":\"invalid\",\"errors\":{\"content.contact\":[\"联系方式格式不正确\"]}}");
        StandIn.waitUntil(() -> "联系方式格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        // Without errors, the message itself is shown.
        ExceptionUtil.handleCustomResponse(activity, "{\"message\":\"名称已存在\"}");
        StandIn.waitUntil(() -> "名称已存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
