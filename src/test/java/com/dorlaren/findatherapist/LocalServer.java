package com.dorlaren.findatherapist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A server on 127.0.0.1 that answers each path with the body a test gives it, as the backend
 * would; the server.url setting points the app's REST and SOAP calls at it.
 */
final class LocalServer {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> replies = new HashMap<>();
    private final List<RecordedRequest> received = new ArrayList<>();

    LocalServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (received) {
                    received.add(request);
                }
                String body = replies.get(request.getPath().split("\\?")[0]);
                return body == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody(body);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("server.url", server.url("/").toString());
    }

    LocalServer reply(String path, String body) {
        replies.put(path, body);
        return this;
    }

    /** The SOAP 1.1 reply of a .NET web method whose result is the given XML or text. */
    LocalServer soap(String path, String method, String result) {
        return reply(path, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
                + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
                + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + result
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>");
    }

    /** The body of the last request to a path (without its query), waiting for it to arrive. */
    String body(String path) {
        RecordedRequest request = request(path);
        return request.getBody().clone().readUtf8();
    }

    RecordedRequest request(String path) {
        RecordedRequest[] found = new RecordedRequest[1];
        until(() -> {
            synchronized (received) {
                for (RecordedRequest request : received) {
                    if (request.getPath().split("\\?")[0].equals(path)) {
                        found[0] = request;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    void close() throws IOException {
        System.clearProperty("server.url");
        server.shutdown();
    }

    /** Runs the main looper, as a phone would, until the condition holds (at most 5 s). */
    static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
