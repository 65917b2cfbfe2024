package com.xh.gqstu.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric host set-up (tests and the start). On its first call, Matrix's method tracer (AppMethodBeat, called
 * at the top and bottom of the app's methods) hooks the handler of the phone's ActivityThread.sCurrentActivityThread.
 * The Robolectric host has no such ActivityThread, and the library's error path then throws; here the hook is
 * left out and the tracer runs otherwise as it does on a phone.
 */
@Implements(className = "com.tencent.matrix.trace.hacker.ActivityThreadHacker", isInAndroidSdk = false)
public class ShadowActivityThreadHacker {

    @Implementation
    protected static void hackSysHandlerCallback() {
    }
}
