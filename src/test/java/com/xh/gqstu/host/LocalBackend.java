package com.xh.gqstu.host;

import com.xh.common.networkapi.ApiClient;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.OkHttpClient;
import org.robolectric.shadows.ShadowLooper;
import stubs.backend.BackendServer;

/**
 * Starts the backend replacement (stubs/) on a free loopback port and points the app's settings at it:
 * the base URL and the signed-in student of stubs/src/main/resources/backend-data.json.
 */
public final class LocalBackend {
    public static final String STUDENT_ID = "10001";
    public static final String TOKEN = "local-token-10001";

    private LocalBackend() {
    }

    public static BackendServer start() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("gqstu.api.baseUrl", server.baseUrl());
        signIn();
        return server;
    }

    /**
     * Stops server once the app's requests in flight (ApiClient's HTTP calls and its background
     * executor) have ended and their replies have run on the main looper, inside the test that sent them.
     */
    public static void stop(BackendServer server) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        do {
            Thread.sleep(20); // a call that has just ended posts its reply
            ShadowLooper.idleMainLooper();
        } while ((busy() || !ShadowLooper.shadowMainLooper().isIdle()) && System.currentTimeMillis() < end);
        server.stop();
    }

    private static boolean busy() throws Exception {
        OkHttpClient client = (OkHttpClient) field("client").get(null);
        ThreadPoolExecutor io = (ThreadPoolExecutor) field("IO").get(null);
        return client != null && client.dispatcher().runningCallsCount() > 0 || io.getActiveCount() > 0;
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = ApiClient.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static void signIn() {
        System.setProperty("gqstu.student.id", STUDENT_ID);
        System.setProperty("gqstu.student.token", TOKEN);
    }

    public static void signOut() {
        System.clearProperty("gqstu.student.id");
        System.clearProperty("gqstu.student.token");
    }
}
