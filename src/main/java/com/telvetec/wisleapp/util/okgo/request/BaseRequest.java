/*
 * Collects a URL, params, headers and a tag, then has the subclass's prepare turn the URL and
 * params into a method and body. On execute, the call is queued on the client from client(). The
 * body is read on OkHttp's thread and passed to callback.onResponse. check sorts the result into
 * success or failure, and the outcome is posted to the main thread. On both paths, onAfter is the
 * last call the callback gets.
 */
package com.telvetec.wisleapp.util.okgo.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.telvetec.wisleapp.util.DateException;
import com.telvetec.wisleapp.util.okgo.OkGo;
import com.telvetec.wisleapp.util.okgo.callback.StringCallback;
import com.telvetec.wisleapp.util.okgo.exception.OkGoException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request being built; R is the concrete type, so chained calls keep it.
 */
public abstract class BaseRequest<R extends BaseRequest<R>> {
    protected final String url;
    /**
     * LinkedHashMap keeps params in the order they were set, so query and form fields follow that
     * order. Setting a key again replaces its value but keeps its first position.
     */
    protected final Map<String, String> params = new LinkedHashMap<>();
    /**
     * headers.set replaces an earlier value of the same name instead of adding a second header.
     */
    private final Headers.Builder headers = new Headers.Builder();
    private Object tag;

    protected BaseRequest(String url) {
        this.url = url;
    }

    /**
     * The cast holds because each subclass names itself as R, as in GetRequest extends
     * BaseRequest<GetRequest>.
     */
    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public R headers(String key, String value) {
        headers.set(key, value);
        return self();
    }

    public R params(String key, String value) {
        params.put(key, value);
        return self();
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    /** Sets url and method (with the params) on the builder. */
    protected abstract Request.Builder prepare(Request.Builder builder);

    /**
     * Subclasses may override this to give one request its own client, as PostRequest does for a
     * timeout.
     */
    protected OkHttpClient client() {
        return OkGo.getInstance().getOkHttpClient();
    }

    /** Sends the request asynchronously; see StringCallback for the order of the calls. */
    public void execute(final StringCallback callback) {
        // prepare runs only now, so all params set before execute are included. The headers are
        // applied after prepare and replace any headers it set on the builder.
        Request request = prepare(new Request.Builder()).headers(headers.build()).tag(tag).build();
        // Built per call on the main looper, so execute may be called from any thread and the
        // results still arrive on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(main, callback, call, null, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                final String body;
                try {
                    // string() reads the whole body into memory and closes it. If reading fails,
                    // the failure path runs with a null response, and callback.onResponse is never
                    // called.
                    body = response.body().string();
                } catch (IOException e) {
                    fail(main, callback, call, null, e);
                    return;
                }
                // Runs before check, so this hook also sees error bodies.
                callback.onResponse(body, response);
                Exception error = check(response, body);
                if (error != null) {
                    fail(main, callback, call, response, error);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(body, call, response);
                        callback.onAfter(body, null);
                    }
                });
            }
        });
    }

    private static void fail(Handler main, final StringCallback callback, final Call call,
                             final Response response, final Exception e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, response, e);
                callback.onAfter(null, e);
            }
        });
    }

    /** null when the response counts as a success. */
    private static Exception check(Response response, String body) {
        int code = response.code();
        // 404 and 5xx stop here before the body is parsed, so any errno in such a body is ignored.
        // For example, a 503 gives "HTTP 503 Service Unavailable" when that is the status message.
        if (code == 404 || code >= 500) {
            return new OkGoException("HTTP " + code + " " + response.message());
        }
        String errno = "";
        String message = null;
        try {
            JSONObject json = new JSONObject(body);
            // isNull is true both for a missing key and for a JSON null. getString turns a number
            // into text, so an errno of 0 becomes "0": it is not empty and so counts as an error.
            errno = json.isNull("errno") ? "" : json.getString("errno");
            message = json.isNull("message") ? null : json.getString("message");
        } catch (JSONException e) {
            // not a JSON object: nothing to peek at
        }
        // Success needs a 2xx code and no errno. For example, 200 with
        // {"errno":"E1","message":"x"} gives DateException("E1","x"). A 401 whose body is not a
        // JSON object gives DateException("401", null).
        if (response.isSuccessful() && TextUtils.isEmpty(errno)) {
            return null;
        }
        return new DateException(TextUtils.isEmpty(errno) ? String.valueOf(code) : errno, message);
    }
}
