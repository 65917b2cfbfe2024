package com.xh.gqstu.host;

import com.xh.common.networkapi.ApiClient;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import java.lang.reflect.Field;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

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

    /** RxJava's io work (a presenter's local query that may then send a request) that has not ended. */
    private static final AtomicInteger RX_IO_TASKS = new AtomicInteger();
    private static final Executor RX_IO_POOL = Executors.newCachedThreadPool();
    private static final Scheduler RX_IO = Schedulers.from(task -> {
        RX_IO_TASKS.incrementAndGet();
        RX_IO_POOL.execute(() -> {
            try {
                task.run();
            } finally {
                RX_IO_TASKS.decrementAndGet();
            }
        });
    });

    private LocalBackend() {
    }

    public static BackendServer start() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(io -> RX_IO); // RxJava's io work runs where settle() sees it
        BackendServer server = BackendServer.start(0);
        System.setProperty("gqstu.api.baseUrl", server.baseUrl());
        signIn();
        return server;
    }

    /** Stops server once {@link #settle()} has run the replies of the app's requests inside the test that sent them. */
    public static void stop(BackendServer server) throws Exception {
        settle();
        server.stop();
    }

    /**
     * Runs the main looper until the app's requests in flight (ApiClient's HTTP calls and its background
     * executor, and RxJava's io work that may still send one) have ended and their replies have run.
     */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        do {
            Thread.sleep(20); // a call that has just ended posts its reply
            ShadowLooper.idleMainLooper();
        } while ((busy() || !ShadowLooper.shadowMainLooper().isIdle()) && System.currentTimeMillis() < end);
    }

    private static boolean busy() throws Exception {
        OkHttpClient client = (OkHttpClient) field("client").get(null);
        ThreadPoolExecutor io = (ThreadPoolExecutor) field("IO").get(null);
        return client != null && client.dispatcher().runningCallsCount() > 0 || io.getActiveCount() > 0 || RX_IO_TASKS.get() > 0;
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
