/*
 * Builds a GET from the URL. The URL is parsed when execute runs, and a malformed one throws
 * IllegalArgumentException. Each param is added encoded after any query already in the URL.
 */
package com.telvetec.wisleapp.util.okgo.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET with the params in the query string.
 */
public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request.Builder prepare(Request.Builder builder) {
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.addQueryParameter(param.getKey(), param.getValue());
        }
        return builder.url(query.build()).get();
    }
}
