package com.telvetec.wisleapp.util.okgo;

import com.telvetec.wisleapp.BuildConfig;
import com.telvetec.wisleapp.util.MyHttpLoggingInterceptor;
import com.telvetec.wisleapp.util.okgo.request.GetRequest;
import com.telvetec.wisleapp.util.okgo.request.PostRequest;

import java.io.IOException;
import java.util.logging.Level;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's small OkGo 2-style HTTP client on OkHttp: static request factories and one shared
 * OkHttpClient.
 */
public class OkGo {
    /**
     * When this system property holds a base URL (e.g. http://127.0.0.1:8089), every request's
     * scheme, host and port are sent there; path and query are kept.
     */
    public static final String SERVER_PROPERTY = "wisle.server";

    private static class Holder {
        static final OkGo INSTANCE = new OkGo();
    }

    private final OkHttpClient client;

    private OkGo() {
        MyHttpLoggingInterceptor logging = new MyHttpLoggingInterceptor("OkGo");
        logging.setPrintLevel(BuildConfig.DEBUG
                ? MyHttpLoggingInterceptor.Level.BODY : MyHttpLoggingInterceptor.Level.NONE);
        logging.setColorLevel(Level.INFO);
        client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return chain.proceed(redirect(chain.request()));
                    }
                })
                .addInterceptor(logging)
                .build();
    }

    /** The property is read per request, so it can be set after the client is built. */
    private static Request redirect(Request request) {
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl base = server == null ? null : HttpUrl.parse(server);
        if (base == null) {
            return request;
        }
        HttpUrl url = request.url().newBuilder()
                .scheme(base.scheme()).host(base.host()).port(base.port()).build();
        return request.newBuilder().url(url).build();
    }

    public static OkGo getInstance() {
        return Holder.INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /** T only keeps OkGo 2 call sites ({@code OkGo.<String>get(url)}) compiling; bodies are Strings. */
    public static <T> GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static <T> PostRequest post(String url) {
        return new PostRequest(url);
    }
}
