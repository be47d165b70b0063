package com.telvetec.wisleapp.util.okgo.request;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST of a form body built from the params, or of a JSON text given to upJson.
 */
public class PostRequest extends BaseRequest<PostRequest> {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private String json;
    private long connectTimeoutMs = -1;

    public PostRequest(String url) {
        super(url);
    }

    /** Connect timeout of this request only. */
    public PostRequest connTimeOut(long ms) {
        connectTimeoutMs = ms;
        return this;
    }

    /** Sends json as an application/json body instead of the form. */
    public PostRequest upJson(String json) {
        this.json = json;
        return this;
    }

    @Override
    protected OkHttpClient client() {
        OkHttpClient shared = super.client();
        return connectTimeoutMs < 0 ? shared
                : shared.newBuilder().connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS).build();
    }

    @Override
    protected Request.Builder prepare(Request.Builder builder) {
        RequestBody body;
        if (json != null) {
            body = RequestBody.create(JSON, json);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        }
        return builder.url(url).post(body);
    }
}
