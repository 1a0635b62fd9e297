package co.valvilio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.valvilio.core.Exceptions.CaughtExceptionManager;
import co.valvilio.core.async.ICallback;
import co.valvilio.core.network.GetRequestWithJsonResponse;
import co.valvilio.core.network.NetworkCallback;
import co.valvilio.core.ui.EmptyEulaPopup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CoreLibraryTest {

    @Test
    public void caughtExceptionsReachTheHandlerOnItsOwnThread() throws Exception {
        final BlockingQueue<Object[]> seen = new LinkedBlockingQueue<>();
        CaughtExceptionManager.setCaughtExceptionHandler(
                throwable -> seen.add(new Object[]{throwable, Thread.currentThread()}));
        IllegalStateException error = new IllegalStateException("boom");
        Object[] got = null;
        for (int i = 0; i < 50 && got == null; i++) {
            // reports made before the background looper is ready are dropped
            CaughtExceptionManager.handleException(error);
            got = seen.poll(100, TimeUnit.MILLISECONDS);
        }
        assertSame(error, got[0]);
        assertNotSame(Thread.currentThread(), got[1]);
    }

    @Test
    public void getRequestDeliversTheParsedJsonAndHeaders() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/status", exchange -> {
            byte[] body = "{\"state\":\"ok\",\"count\":3}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.getResponseHeaders().add("X-Test", "yes");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        try {
            final JSONObject[] result = new JSONObject[1];
            final Map<?, ?>[] headers = new Map[1];
            GetRequestWithJsonResponse request = new GetRequestWithJsonResponse(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/status",
                    new NetworkCallback<JSONObject>() {
                        public void onFinished(JSONObject json) { result[0] = json; }
                        public void onHeaders(Map<String, String> map) { headers[0] = map; }
                        public void onError(Object error) { throw new AssertionError(error); }
                    });
            queue.add(request.getRequest());
            for (int i = 0; i < 100 && result[0] == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("ok", result[0].getString("state"));
            assertEquals(3, result[0].getInt("count"));
            assertEquals("yes", headers[0].get("X-Test"));
        } finally {
            queue.stop();
            server.stop(0);
        }
    }

    @Test
    public void emptyEulaPopupAcceptsAtOnce() {
        final Boolean[] accepted = new Boolean[1];
        new EmptyEulaPopup().show(new ICallback<Boolean>() {
            public void onFinished(Boolean result) { accepted[0] = result; }
            public void onError(Throwable throwable) { }
        });
        assertTrue(accepted[0]);
    }
}
