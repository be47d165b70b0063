package com.telvetec.wisleapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.telvetec.wisleapp.bean.UserBean;
import com.telvetec.wisleapp.util.CommonUtil;
import com.telvetec.wisleapp.util.KProgressHUDLGUtil;
import com.telvetec.wisleapp.util.okgo.OkGo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test helpers: a fresh stand-in server per test, the stored user, and waiting on the main looper. */
public final class StandIn {
    private StandIn() {
    }

    /** Starts stubs/server/server.py on a free port (stopping the last one) and points the app at it. */
    public static String start() throws Exception {
        String pid = System.getProperty("wisle.server.pid");
        if (pid != null) {
            ProcessHandle.of(Long.parseLong(pid)).ifPresent(ProcessHandle::destroy);
        }
        Process process = new ProcessBuilder("python3", "stubs/server/server.py", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        String server = "http://" + line.substring(line.lastIndexOf(' ') + 1);
        System.setProperty("wisle.server.pid", String.valueOf(process.pid()));
        System.setProperty("wisle.server", server);
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Static state outlives a test: the shared progress dialog, and FastClickUtils' last click
        // while the clock starts again.
        java.lang.reflect.Field dialog = KProgressHUDLGUtil.class.getDeclaredField("dlg");
        dialog.setAccessible(true);
        dialog.set(null, null);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return server;
    }

    /** Logs in on the server as the app does and stores the user, consent given. */
    public static UserBean login(String account) throws Exception {
        Request request = new Request.Builder().url(System.getProperty("wisle.server") + "/api/auth/login")
                .post(new FormBody.Builder().add("account", account).add("password", "123456").build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            UserBean user = new Gson().fromJson(response.body().string(), UserBean.class);
            Context context = RuntimeEnvironment.getApplication();
            CommonUtil.saveUserBean(context, user);
            CommonUtil.setAgree(context);
            return user;
        }
    }

    /** Asks the stand-in server directly, as the stored user; POSTs an empty body when post. */
    public static String ask(String path, boolean post) throws Exception {
        String token = CommonUtil.getLocalUserBean(RuntimeEnvironment.getApplication()).getAccess_token();
        Request.Builder request = new Request.Builder().url(System.getProperty("wisle.server") + path)
                .header("Authorization", "Bearer " + token);
        if (post) {
            request.post(RequestBody.create(null, new byte[0]));
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the app has no request in flight and no reply waiting on the main looper, so
     * that no reply of this test lands in the next one's setup.
     */
    public static void settle() throws InterruptedException {
        okhttp3.Dispatcher dispatcher = OkGo.getInstance().getOkHttpClient().dispatcher();
        waitUntil(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Lets time pass for postDelayed work and FastClickUtils. */
    public static void pass(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
