package com.telvetec.wisleapp.util.okgo.callback;

import android.util.Log;

import com.telvetec.wisleapp.util.KProgressHUDLGUtil;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Receives a request's outcome. Success: onResponse (network thread), then onSuccess and
 * onAfter(body, null) on the main thread. Failure: onResponse when there was a response, then
 * onError and onAfter(null, e) on the main thread.
 */
public abstract class StringCallback {

    public abstract void onSuccess(String body, Call call, Response response);

    /** Network thread, for every HTTP response whatever its code, with the body text. */
    public void onResponse(String body, Response response) {
        // optional hook: nothing to do by default
    }

    /**
     * Main thread. e is an OkGoException (404/5xx), a DateException (other non-2xx, or an
     * "errno" in the body) or the IOException of a failed call (then response is null). Closes
     * the progress dialog, which screens otherwise close in onResponse.
     */
    public void onError(Call call, Response response, Exception e) {
        KProgressHUDLGUtil.closeDlg();
        Log.w("OkGo", "request failed: " + call.request().url(), e);
    }

    /** Main thread, last: body on success, e on failure. */
    public void onAfter(String body, Exception e) {
        // optional hook: nothing to do by default
    }
}
