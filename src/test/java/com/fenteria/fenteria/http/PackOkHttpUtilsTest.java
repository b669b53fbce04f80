/*
 * Robolectric tests of PackOkHttpUtils against a JDK HttpServer on a free local port, which
 * answers every path with the status and body the test last set. post() sets both, posts to user/x
 * under the http_url base, and returns the single result the listener recorded. The outcomes show
 * which server replies reach onSuccess, which reach onError, and which also show a toast. getHttp
 * is checked separately for the way it builds its URL.
 */
package com.fenteria.fenteria.http;

import android.os.Build;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.entity.HttpBaseBean;
import com.fenteria.fenteria.utils.SPUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PackOkHttpUtilsTest {

    private final List<String> got = new ArrayList<>();
    private final PackOkHttpUtils.HttpCallBackListener<HttpBaseBean> listener = new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
        @Override
        public void onSuccess(HttpBaseBean bean, String json) {
            got.add("ok " + bean.getMsg());
        }

        @Override
        public void onError(String e) {
            got.add("error");
        }
    };
    private HttpServer server;
    private String base;
    /**
     * These are volatile because the server's handler thread reads status and body and writes
     * request, while the test thread does the opposite.
     */
    private volatile int status;
    private volatile String body;
    private volatile String request;

    @Before
    public void setUp() throws IOException {
        Host.start();
        // Port 0 lets the system pick a free port; the chosen port is read back for base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked
            // reply.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Requests built from http_url go to this server.
        SPUtils.putString("http_url", base);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String post(int status, String body) {
        this.status = status;
        this.body = body;
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), HttpBaseBean.class, "user/x", true, new HashMap<>(), listener);
        Host.settle();
        // Each post must produce exactly one listener result; remove(0) throws if none arrived.
        return got.remove(0);
    }

    @Test
    public void postHttpOutcomes() {
        assertEquals("ok fine", post(200, "{\"code\":0,\"msg\":\"fine\"}"));
        // Code 0 counts as success, and the form body also carries the device model and the OS
        // version.
        assertTrue(request.contains("phoneModel=" + Build.MODEL) && request.contains("mobileSysVersion=" + Build.VERSION.RELEASE));
        // Code 100001 fails and shows the server's msg as a toast. Code 100004, text that is not
        // JSON, and an empty body all fail without a toast, so the count stays at 1.
        assertEquals("error", post(200, "{\"code\":100001,\"msg\":\"no such user\"}"));
        assertEquals("no such user", ShadowToast.getTextOfLatestToast());
        assertEquals("error", post(200, "{\"code\":100004,\"msg\":\"quiet\"}"));
        assertEquals("error", post(200, "not json"));
        assertEquals("error", post(200, ""));
        assertEquals(1, ShadowToast.shownToastCount());
        // An HTTP 500 and an unreachable server also fail, and together they add two toasts; the
        // latest is the no-network text.
        assertEquals("error", post(500, "{\"code\":0}"));
        SPUtils.putString("http_url", "http://127.0.0.1:1/");
        assertEquals("error", post(200, "{\"code\":0}"));
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(MyApp.getStr(R.string.str_no_network_down_toast), ShadowToast.getTextOfLatestToast());
        // No extra callbacks arrived beyond the ones already removed.
        assertEquals(0, got.size());
    }

    @Test
    public void getHttpUsesUrlAsGiven() {
        status = 200;
        body = "{\"code\":0,\"msg\":\"cdn\"}";
        // getHttp uses the full URL it is given, not http_url: it still reaches the server, and an
        // HTML body fails parsing.
        SPUtils.putString("http_url", "http://127.0.0.1:1/");
        PackOkHttpUtils.getHttp(MyApp.getAppContext(), HttpBaseBean.class, base + "sdk/init.json", false, new HashMap<>(), listener);
        Host.settle();
        body = "<html>";
        PackOkHttpUtils.getHttp(MyApp.getAppContext(), HttpBaseBean.class, base + "sdk/init.json", false, new HashMap<>(), listener);
        Host.settle();
        assertEquals("[ok cdn, error]", got.toString());
    }
}
