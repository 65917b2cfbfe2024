/*
 * Tells Robolectric to replace one library class, ActivityThreadHacker, with
 * ShadowActivityThreadHacker.
 */
package com.xh.gqstu.host;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/** Registers the host's shadows of library classes with Robolectric (found through META-INF/services). */
public class HostShadowProvider implements ShadowProvider {

    /**
     * Nothing is reset between tests.
     */
    @Override
    public void reset(ClassTracker classTracker) {
    }

    @Override
    public String[] getProvidedPackageNames() {
        // Classes of this package are instrumented, which the shadow mapping below needs in order
        // to take effect.
        return new String[] {"com.tencent.matrix.trace.hacker"};
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.singletonList(new AbstractMap.SimpleEntry<>(
                "com.tencent.matrix.trace.hacker.ActivityThreadHacker", ShadowActivityThreadHacker.class.getName()));
    }
}
