package com.xh.gqstu.host;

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

    public static void signIn() {
        System.setProperty("gqstu.student.id", STUDENT_ID);
        System.setProperty("gqstu.student.token", TOKEN);
    }

    public static void signOut() {
        System.clearProperty("gqstu.student.id");
        System.clearProperty("gqstu.student.token");
    }
}
