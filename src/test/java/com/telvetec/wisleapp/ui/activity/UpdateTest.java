/*
 * Checks the update flow that starts when MainActivity gets window focus. Without storage
 * permission, focus leads to a permission request; once storage is granted, the package name is
 * posted to the server. The first test grants storage beforehand and follows the pop through the
 * download of update.apk into the app's files directory and an install intent through the file
 * provider. The second denies storage first, then grants it against a local HttpServer whose
 * answer must not raise a pop. The wisle.server system property points the app at that local
 * server.
 */
package com.telvetec.wisleapp.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.sun.net.httpserver.HttpServer;
import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.StandIn;
import com.telvetec.wisleapp.bean.UpdateBean;
import com.telvetec.wisleapp.ui.view.HomeUpdatePop;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 17: the update check when the main screen gets focus, its pop, download and install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The single permission the update flow requests and the first test grants up front.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;

    @After
    public void settle() throws Exception {
        StandIn.settle();
    }

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.login("admin");
        app = RuntimeEnvironment.getApplication();
    }

    private MainActivity focused() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    @Test
    public void higherVersionShowsThePopWhichDownloadsTheApkAndOpensTheInstaller() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity activity = focused();
        StandIn.waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        View view = pop.getContentView();
        // A visible cancel marks an update that can be put off; Back returns true and the pop
        // stays open.
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_cancel).getVisibility());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(pop.isShowing());

        view.findViewById(R.id.tv_update).performClick();
        // The installer intent starts only after the download finishes, so the test waits for it
        // rather than reading it at once.
        StandIn.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.telvetec.wisleapp.fileprovider/files/update.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets read access to the content URI through
        // FLAG_GRANT_READ_URI_PERMISSION.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] apk = Files.readAllBytes(new File(app.getFilesDir(), "update.apk").toPath());
        // An APK is a zip archive, so the downloaded file has to begin with the zip signature PK.
        assertArrayEquals("PK".getBytes(), Arrays.copyOf(apk, 2));
        assertFalse(pop.isShowing());

        // A fresh UpdateBean with no fields set gives a pop with cancel hidden, unlike the
        // server's answer above.
        new HomeUpdatePop(activity, "1").showPop(new UpdateBean(), path -> { });
        assertEquals(View.GONE,
                shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_cancel).getVisibility());
    }

    @Test
    public void deniedStorageGivesTheToastAndAnEqualVersionShowsNothing() throws Exception {
        MainActivity activity = focused();
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // A denial reported through onRequestPermissionsResult gives the toast explaining that
        // storage is needed.
        activity.onRequestPermissionsResult(125, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("更新软件需要存储权限"));

        AtomicReference<String> posted = new AtomicReference<>();
        // Port 0 lets the system choose a free port, which is read back when the property is set.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler answers aForced "0" and vCode 9 and records the request body only after the
        // reply is written, so a set value means the app has its answer.
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = "{\"aForced\":\"0\",\"vCode\":9}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            posted.set(body);
        });
        server.start();
        System.setProperty("wisle.server", "http://127.0.0.1:" + server.getAddress().getPort());
        activity.onRequestPermissionsResult(125, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        StandIn.waitUntil(() -> posted.get() != null);
        // The update check posts a JSON body holding only the package name.
        assertEquals("{\"packageName\":\"com.telvetec.wisleapp\"}", posted.get());
        // The sleep gives the answer time to reach the app before main-thread time moves on. The
        // version the test name calls equal must leave no popup at all.
        Thread.sleep(300);
        StandIn.pass(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getLatestPopupWindow());
        server.stop(0);
    }
}
