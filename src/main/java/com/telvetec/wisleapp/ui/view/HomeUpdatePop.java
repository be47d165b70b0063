/*
 * Shows an update notice over the whole activity window. When the user accepts, it downloads the
 * APK through OkGo's shared OkHttpClient and reports progress in the popup. showPop must run
 * first: it builds the views and sets popWindow. The download stores its call so that dismissPop
 * can cancel it. UI work from the download callbacks is posted to the activity's main thread,
 * while toInstall runs on the download thread. Showing dims the activity window to 0.9 alpha, and
 * dismissPop restores it to 1.
 */
package com.telvetec.wisleapp.ui.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.bean.UpdateBean;
import com.telvetec.wisleapp.util.ToastUtils;
import com.telvetec.wisleapp.util.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Update popup: shows the new version and its notes; "立即更新" downloads the APK into
 * files/update.apk, showing the progress, then hands its path to ClickCallback.toInstall (called on
 * the download thread). A failed download shows a toast and the button can be tapped again.
 * "以后再说" closes the popup and is hidden when the update is forced ("1"). Outside touches do
 * not close it. The activity is held weakly.
 */
public class HomeUpdatePop {
    /**
     * Held weakly so that a popup outliving its screen does not keep the activity in memory.
     */
    private final WeakReference<Activity> weakReference;
    /**
     * Only the exact string "1" hides the cancel button; any other value, null included, shows it.
     */
    private final String forced;
    private PopupWindow popWindow;
    /**
     * Only the latest call is kept, and dismissPop cancels that one.
     */
    private Call downloadCall;

    public HomeUpdatePop(Activity activity, String forced) {
        weakReference = new WeakReference<>(activity);
        this.forced = forced;
    }

    /**
     * Builds and shows the popup. If the activity has been collected, nothing is shown and the
     * current popWindow field (possibly null) is returned.
     */
    public PopupWindow showPop(final UpdateBean bean, final ClickCallback callback) {
        final Activity activity = weakReference.get();
        // If the activity is gone, no views are built; this returns null unless an earlier popup
        // is still held.
        if (activity == null) return popWindow;
        View popView = LayoutInflater.from(activity).inflate(R.layout.pop_update, null, false);
        ((TextView) popView.findViewById(R.id.tv_version)).setText("V" + bean.vName);
        ((TextView) popView.findViewById(R.id.tv_content)).setText(bean.content);
        final TextView tvUpdate = popView.findViewById(R.id.tv_update);
        final TextView tvProgress = popView.findViewById(R.id.tv_progress);
        TextView tvCancel = popView.findViewById(R.id.tv_cancel);
        // Calling equals on the literal keeps a null forced value from throwing.
        tvCancel.setVisibility("1".equals(forced) ? View.GONE : View.VISIBLE);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPop();
            }
        });
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops a second download from starting while one runs. Only
                // failed turns it back on, so after success it stays disabled.
                tvUpdate.setEnabled(false);
                tvProgress.setVisibility(View.VISIBLE);
                tvProgress.setText("0%");
                download(activity, bean.url, tvUpdate, tvProgress, callback);
            }
        });
        // The constructor sets focusable to true, but the next lines turn it off, so the final
        // state is non-focusable and Back goes to the activity.
        popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popWindow.setAnimationStyle(R.style.popwin_anim_style);
        popWindow.setFocusable(false);
        popWindow.setOutsideTouchable(false);
        popWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Lowers the alpha of the whole activity window behind the popup, which dims it.
        changePopBlackBg(0.9f);
        return popWindow;
    }

    private void download(final Activity activity, String url, final TextView tvUpdate,
            final TextView tvProgress, final ClickCallback callback) {
        // The name is fixed inside the app's files directory, and FileOutputStream truncates the
        // file, so each download replaces the last one.
        final File file = new File(activity.getFilesDir(), "update.apk");
        Request request = new Request.Builder().url(url).build();
        downloadCall = OkGo.getInstance().getOkHttpClient().newCall(request);
        downloadCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // After dismissPop cancels the call, OkHttp reports it here as cancelled. No toast
                // is shown then, since the popup is gone.
                if (!call.isCanceled()) failed(activity, tvUpdate, tvProgress);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code());
                    // contentLength is -1 when the server sends no length; percent then stays 0
                    // and the label keeps showing "0%".
                    long total = body.contentLength();
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        long done = 0;
                        int shown = 0, n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            // For example, with 2,000,000 bytes in total and 1,000,000 done, this
                            // gives 50. A post happens only when the whole percentage changes, so
                            // there are at most about 100 UI posts rather than one per 8KB buffer.
                            final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != shown) {
                                shown = percent;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvProgress.setText(percent + "%");
                                    }
                                });
                            }
                        }
                    } finally {
                        // Runs after a normal end and after a read or write error. The file is
                        // fully written and closed before toInstall sees its path.
                        out.close();
                        response.close();
                    }
                    // Runs on OkHttp's worker thread, so the callback must switch threads itself
                    // before touching views.
                    callback.toInstall(file.getAbsolutePath());
                } catch (IOException e) {
                    // Covers a bad status, a missing body, and read or write errors. When the
                    // cancel came from dismissPop, nothing is reported.
                    if (!call.isCanceled()) failed(activity, tvUpdate, tvProgress);
                }
            }
        });
    }

    private void failed(final Activity activity, final TextView tvUpdate, final TextView tvProgress) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(activity, activity.getString(R.string.view_download_failed));
                tvProgress.setVisibility(View.GONE);
                tvUpdate.setEnabled(true);
            }
        });
    }

    /**
     * An alpha below 1 makes the activity window translucent, which darkens the look behind the
     * popup; 1 restores it.
     */
    private void changePopBlackBg(float alpha) {
        Activity activity = weakReference.get();
        if (activity != null) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = alpha;
            activity.getWindow().setAttributes(lp);
        }
    }

    /** Closes the popup, stops a running download and restores the window alpha. */
    public void dismissPop() {
        // The download is cancelled even when the popup is already closed, so no transfer
        // continues without a visible popup.
        if (downloadCall != null) downloadCall.cancel();
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
            // Cleared so that a second dismissPop neither dismisses again nor resets the alpha
            // again.
            popWindow = null;
            changePopBlackBg(1f);
        }
    }

    public interface ClickCallback {
        void toInstall(String path);
    }
}
