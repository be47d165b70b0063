/*
 * Logs each OkHttp call through a java.util.logging Logger when the print level is BODY. The
 * request line, method and text body are logged before the call proceeds; the status, elapsed time
 * and a tab-indented text body are logged after it. Reading the response body consumes it, so the
 * logged text is wrapped in a fresh body on a rebuilt response. With NONE, calls pass through with
 * no logging.
 */
package com.telvetec.wisleapp.util;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class MyHttpLoggingInterceptor implements Interceptor {
    private Logger logger;
    /**
     * It is volatile so that a level set on one thread is seen by intercept running on another.
     */
    private volatile Level printLevel;
    /**
     * It is used as the level of every log record, and only setColorLevel assigns it.
     */
    private java.util.logging.Level colorLevel;

    public enum Level {
        NONE,
        BODY,
    }

    public MyHttpLoggingInterceptor(String loggerName) {
        // Logging starts silent until setPrintLevel(Level.BODY) is called.
        printLevel = Level.NONE;
        logger = Logger.getLogger(loggerName);
    }

    public void setPrintLevel(Level printLevel) {
        if (printLevel == null)
            throw new NullPointerException("printLevel == null. Use Level.NONE instead.");
        this.printLevel = printLevel;
    }

    public void setColorLevel(java.util.logging.Level colorLevel) {
        this.colorLevel = colorLevel;
    }

    private void log(String message) {
        logger.log(colorLevel, message);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == Level.NONE) {
            return chain.proceed(request);
        }
        logForRequest(request);
        // The timing covers only chain.proceed, not the request logging done before it.
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        return logForResponse(response, tookMs);
    }

    private void logForRequest(Request request) throws IOException {
        RequestBody requestBody = request.body();
        log("========日志开始=======");

        log("请求方式 : " + "\n" + request.toString());
        log("RequestMethod = " + request.method());

        // Nothing about the body is logged when it is absent or has no content type.
        if (requestBody != null) {
            MediaType mediaType = requestBody.contentType();
            if (mediaType != null) {
                log("请求内容类别 : " + mediaType.toString());
                if (isText(mediaType)) {
                    log("请求内容 : " + bodyToString(request));
                } else {
                    log("请求内容 :  无法识别。");
                }
            }
        }
    }

    private Response logForResponse(Response response, long tookMs) throws IOException {
        // The builder copy carries the same body object, so reading it below also consumes the
        // original response's body.
        Response clone = response.newBuilder().build();

        log(clone.request().method() + ' ' + clone.code() + ' ' + clone.message());
        log("ResponseConsuming：" + tookMs + " ms");

        ResponseBody responseBody = clone.body();
        if (responseBody != null) {
            MediaType mediaType = responseBody.contentType();
            if (mediaType != null) {
                if ((isText(mediaType))) {
                    String resp = null;
                    try {
                        resp = responseBody.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The body is spent, so the call fails with the read error.
                        throw e;
                    }
                    log("返回参数 :\n" + formatJson(resp));
                    log("********响应日志结束********");
                    // The text that was read is rebuilt into a body with the same media type, so
                    // the caller still gets a readable body.
                    responseBody = ResponseBody.create(mediaType, resp);
                    return response.newBuilder().body(responseBody).build();
                } else {
                    log("响应内容 : 发生错误-非文本类型");
                }
            }
        }
        // This line is reached only when the body was not read; the text path ends with the
        // asterisk marker above instead.
        log("========日志结束=======");
        return response;
    }

    /**
     * Text means the type "text" or one of the listed subtypes, so application/json counts but
     * image/png does not.
     */
    private static boolean isText(MediaType mediaType) {
        if (mediaType == null) return false;
        if (mediaType.type() != null && mediaType.type().equals("text")) {
            return true;
        }
        if (mediaType.subtype() != null) {
            if (mediaType.subtype().equals("json") ||
                    mediaType.subtype().equals("xml") ||
                    mediaType.subtype().equals("html") ||
                    mediaType.subtype().equals("webviewhtml") ||
                    mediaType.subtype().equals("x-www-form-urlencoded"))
                return true;
        }
        return false;
    }

    private String bodyToString(final Request request) {
        try {
            Request copy = request.newBuilder().build();
            Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            // Percent-decoding makes form bodies readable, for example "a=1%2C2" logs as "a=1,2";
            // a '+' also becomes a space.
            return URLDecoder.decode(buffer.readUtf8(), "utf-8");
        } catch (IOException | IllegalArgumentException e) {
        }
        return "在解析请求内容时候发生了异常-非字符串";
    }

    /**
     * Pretty-prints by scanning one character at a time without a parser. The variable number
     * holds the current nesting depth of braces and brackets, and each new line is indented with
     * that many tabs.
     */
    static String formatJson(String json) {
        if (json == null || json.length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int length = json.length();
        int number = 0;
        char last = 0;

        for (int i = 0; i < length; i++) {
            char key = json.charAt(i);

            if (key == '{') {

                ++number;
                sb.append(key);
                sb.append('\n');
                sb.append(getSpaceOrTab(number));

            } else if (key == '}') {

                --number;
                sb.append('\n');
                sb.append(getSpaceOrTab(number));
                sb.append(key);

            } else if (key == ',') {
                // If the nearest colon before this comma opens a string value and the comma does
                // not follow a quote, the comma sits inside that string and stays inline. In
                // {"a":"x,y"} the comma after x gets no break, while in {"a":"x","b":1} the comma
                // after the quote breaks the line.
                int pos=json.lastIndexOf(":",i);
                int posStr=json.lastIndexOf(":\"",i);

                if(pos==-1||posStr!=pos||json.charAt(i-1)=='\"'){
                    sb.append(key);
                    sb.append('\n');
                    sb.append(getSpaceOrTab(number));
                }else{
                    sb.append(key);
                }

            } else if (key == ':') {
                // Only a colon right after a quote gets spaces, so "t":"12:30" renders as "t" :
                // "12:30" with the time left unchanged.
                if (i > 0 && json.charAt(i - 1) == '\"') {
                    sb.append(' ');
                    sb.append(key);
                    sb.append(' ');
                } else {
                    sb.append(key);
                }
            } else if (key == '[') {
                ++number;
                char next = json.charAt(i + 1);
                // An empty "[]" stays on one line, because the matching ']' sees last == '[' and
                // also skips the line break.
                if (next == ']') {
                    sb.append(key);
                } else {
                    sb.append(key);
                    sb.append('\n');
                    sb.append(getSpaceOrTab(number));
                }
            } else if (key == ']') {
                --number;
                if (last == '[') {
                    sb.append(key);
                } else {
                    sb.append('\n');
                    sb.append(getSpaceOrTab(number));
                    sb.append(key);
                }
            } else {
                sb.append(key);
            }

            last = key;
        }
        return sb.toString();
    }

    /**
     * A depth of zero or less yields an empty string, since the loop does not run.
     */
    static String getSpaceOrTab(int number) {
        StringBuilder sbReturn = new StringBuilder();
        for (int i = 0; i < number; i++) {
            sbReturn.append('\t');
        }
        return sbReturn.toString();
    }
}
