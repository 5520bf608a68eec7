/*
 * Runs HttpConnectionHelper GET and POST against a local HttpServer that is started before each
 * test and stopped after it. The /echo handler writes back what arrived, so the assertions can
 * read how parameters and headers were encoded. WebAccessThread is checked for running the request
 * off the main thread and calling back on the main looper. TbAdHeightenConfigJsonParse is checked
 * for how BaseJsonParse accepts or rejects an envelope.
 */
package com.zalbetia.gem.core.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.oo.sdk.config.TbAdHeightenConfigJsonParse;
import com.oo.sdk.config.TbAdHeightenConfigJsonParse.TbAdHeightenConfig;
import com.sun.net.httpserver.HttpServer;
import com.zalbetia.gem.core.utils.net.HttpConnectionHelper.ConnectResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetTest {

    private HttpServer server;
    private String base;
    private final List<String> seen = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the system for a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /echo answers method, query and body; /missing answers 404 with no body
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Parts are joined with single spaces, so a missing part still takes a slot: a null
            // query or header prints as null, and an empty body prints as nothing.
            String answer = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body
                    + " " + exchange.getRequestHeaders().getFirst("X-Game");
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * LinkedHashMap keeps the order a, b, c in the encoded output. b holds a space and an
     * ampersand to test escaping, and c holds a null value.
     */
    private static Map<String, Object> params() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", 1);
        params.put("b", "x y&z");
        params.put("c", null);
        return params;
    }

    @Test
    public void getEncodesQueryAndReadsBody() {
        ConnectResult result = HttpConnectionHelper.get(base + "/echo", params(), Map.of("X-Game", "7"));
        assertEquals(200, result.getResponseCode());
        // Traced: the space becomes +, & becomes %26, and the null becomes an empty value after
        // c=. The empty body then adds a second space, followed by the header 7.
        assertEquals("GET a=1&b=x+y%26z&c=  7", result.getResult());
        // Without params there is no query at all, and without headers X-Game is null.
        assertEquals("GET null  null", HttpConnectionHelper.get(base + "/echo").getResult());
    }

    @Test
    public void postSendsParamsAsBody() {
        ConnectResult result = HttpConnectionHelper.post(base + "/echo", params());
        assertEquals(200, result.getResponseCode());
        // POST carries the same encoding in the body and leaves the query null. This overload
        // sends no X-Game header.
        assertEquals("POST null a=1&b=x+y%26z&c= null", result.getResult());
    }

    @Test
    public void errorCodesAndNoServer() throws Exception {
        ConnectResult notFound = HttpConnectionHelper.get(base + "/missing");
        assertEquals(404, notFound.getResponseCode());
        // A 404 keeps its code but gives a null result rather than an empty string.
        assertNull(notFound.getResult());
        assertEquals(404, HttpConnectionHelper.post(base + "/missing", null).getResponseCode());

        // Once the server is stopped, a refused connection comes back as code -1 instead of an
        // exception, and so does an unparseable URL.
        server.stop(0);
        assertEquals(-1, HttpConnectionHelper.get(base + "/echo").getResponseCode());
        assertEquals(-1, HttpConnectionHelper.post(base + "/echo", params()).getResponseCode());
        assertEquals(-1, HttpConnectionHelper.get("not a url").getResponseCode());
    }

    @Test
    public void webAccessThreadAnswersOnMainLooper() throws Exception {
        List<ConnectResult> results = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        // The flag true makes this a POST, as the expected answer shows. The callback records what
        // it got and on which thread.
        WebAccessThread task = new WebAccessThread(base + "/echo", true, cr -> {
            results.add(cr);
            threads.add(Thread.currentThread());
        });
        task.setDoInBackgroundListener(() -> seen.add("background on " + Thread.currentThread().getName()));
        task.executeSafe(params());
        awaitOnMainLooper(results);

        assertEquals("POST null a=1&b=x+y%26z&c= null", results.get(0).getResult());
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        // The message shown when the check fails is the recorded thread name.
        assertTrue(seen.get(0), !seen.get(0).endsWith(Looper.getMainLooper().getThread().getName()));
    }

    /**
     * Runs the main looper until the background request has handed a result over.
     */
    static void awaitOnMainLooper(List<?> results) throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one delivery is required; getting none within about five seconds, or getting
        // two, fails here.
        assertEquals(1, results.size());
    }

    @Test
    public void jsonParseFillsBeanFromEnvelope() {
        // The unknown key inside adConfig must be ignored rather than make the parse fail.
        String json = "{\"success\":true,\"code\":200,\"message\":\"ok\",\"data\":{\"adConfig\":"
                + "{\"gameId\":7,\"gameName\":\"g\",\"bannerSwitch\":\"8,22\",\"unknown\":1}}}";
        BaseJsonParse.JsonBean<TbAdHeightenConfig> bean = new TbAdHeightenConfigJsonParse().parseJson(json);
        assertNotNull(bean);
        assertEquals(Boolean.TRUE, bean.getSuccess());
        assertEquals(Integer.valueOf(200), bean.getCode());
        assertEquals("ok", bean.getMessage());
        assertEquals(Integer.valueOf(7), bean.getBean().getGameId());
        assertEquals("8,22", bean.getBean().getBannerSwitch());
        assertNull(bean.getBean().getCityShield());
    }

    @Test
    public void jsonParseRejectsBrokenEnvelopes() {
        TbAdHeightenConfigJsonParse parse = new TbAdHeightenConfigJsonParse();
        // a field of the envelope missing, no data, not JSON
        assertNull(parse.parseJson("{\"code\":200,\"message\":\"ok\",\"data\":{\"adConfig\":{}}}"));
        // This is the failure envelope AdConfigServer sends for a gameId it does not hold, so such
        // an answer parses to null.
        assertNull(parse.parseJson("{\"success\":false,\"code\":404,\"message\":\"none\",\"data\":null}"));
        assertNull(parse.parseJson("<html>"));
        // no field of the bean matched
        assertNull(parse.parseJson("{\"success\":true,\"code\":200,\"message\":\"ok\",\"data\":{\"adConfig\":{\"x\":1}}}").getBean());
        // a value that does not fit its field
        assertNull(parse.parseJson("{\"success\":true,\"code\":200,\"message\":\"ok\",\"data\":{\"adConfig\":{\"gameId\":\"7\"}}}").getBean());
    }
}
