/*
 * Tests MyHttpLoggingInterceptor at BODY level against local HttpServer instances. The cases are
 * the logged request and response, a response body still readable after logging, a request body
 * containing a percent sign, a response shorter than its declared length, and formatJson on nested
 * and flat JSON. The interceptor logs to the java.util.logging logger named by its constructor, so
 * a handler added to that logger captures the text.
 */
package com.telvetec.wisleapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;

/** Job 19: the logging interceptor at BODY, and formatJson as its comments say. */
public class MyHttpLoggingInterceptorTest {
    /**
     * Commas and colons inside string values, an empty array and a non-ASCII key holding a nested
     * object check that formatJson keeps values whole.
     */
    private static final String BODY = "{\"m\":\"x,y\",\"t\":\"12:30\",\"l\":[],\"名\":{\"n\":1}}";

    @Test
    public void logsRequestAndResponseAtBodyAndPassesTheBodyOn() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request body is read before the reply so that the client finishes sending.
            exchange.getRequestBody().readAllBytes();
            byte[] bytes = BODY.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        StringBuilder log = new StringBuilder();
        Logger logger = Logger.getLogger("wisle-test");
        // Parent handlers are off, so records reach only the capturing handler and not the
        // console.
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Only getMessage is kept, so the assertions compare raw text without level or
                // time.
                log.append(record.getMessage()).append('\n');
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        MyHttpLoggingInterceptor logging = new MyHttpLoggingInterceptor("wisle-test");
        // A null level is refused with NullPointerException.
        assertThrows(NullPointerException.class, () -> logging.setPrintLevel(null));
        logging.setPrintLevel(MyHttpLoggingInterceptor.Level.BODY);
        // INFO passes the level the logger inherits by default, so records reach the handler; the
        // second test uses FINE, which that default drops.
        logging.setColorLevel(Level.INFO);
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/a")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"q\":\"a b\"}")).build();
        try (Response response = new OkHttpClient.Builder().addInterceptor(logging).build().newCall(request).execute()) {
            // Reading BODY here shows that the interceptor's own read did not use up the response
            // body.
            assertEquals(BODY, response.body().string());
        } finally {
            server.stop(0);
        }
        // The request body is logged on one line, followed by a status line made of method, code
        // and message.
        assertTrue(log.toString().contains("请求内容 : {\"q\":\"a b\"}\nPOST 200 OK\n"));
        // The response is logged through formatJson, so the expected text is built with the same
        // method.
        assertTrue(log.toString().contains("返回参数 :\n" + MyHttpLoggingInterceptor.formatJson(BODY)));
    }

    @Test
    public void aStrayPercentInTheRequestPassesAndACutResponseFailsAsAnIOException() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // /cut declares 100 bytes but sends 2, so the stream ends early; other paths declare
            // exactly 2.
            exchange.sendResponseHeaders(200, exchange.getRequestURI().getPath().equals("/cut") ? 100 : 2);
            exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        MyHttpLoggingInterceptor logging = new MyHttpLoggingInterceptor("wisle-test");
        logging.setPrintLevel(MyHttpLoggingInterceptor.Level.BODY);
        logging.setColorLevel(Level.FINE);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try (Response response = client.newCall(new Request.Builder().url(url + "/a")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"rate\":\"50%\"}")).build()).execute()) {
            assertEquals("{}", response.body().string());
            // The short body fails inside execute itself, as an IOException, where the interceptor
            // reads the body at BODY level.
            assertThrows(IOException.class, () -> client.newCall(new Request.Builder().url(url + "/cut").build()).execute());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void formatJsonIndentsByNestingAndKeepsCommasAndColonsInsideValues() {
        // One level of nesting gives one tab, and the key-value colon becomes " : ".
        assertEquals("{\n\t\"a\" : 1\n}", MyHttpLoggingInterceptor.formatJson("{\"a\":1}"));
        // "x,y" and "12:30" stay intact, [] is not split, the nested object's member gets two tabs
        // and its closing brace one.
        assertEquals("{\n\t\"m\" : \"x,y\",\n\t\"t\" : \"12:30\",\n\t\"l\" : [],\n\t\"名\" : {\n\t\t\"n\" : 1\n\t}\n}",
                MyHttpLoggingInterceptor.formatJson(BODY));
        // Arrays break after each comma just as objects do.
        assertEquals("[\n\t1,\n\t2\n]", MyHttpLoggingInterceptor.formatJson("[1,2]"));
    }
}
