/*
 * Checks that SubscribeStatusUtil follows the subscription state in the app config loaded from the
 * backend. Before a subscription it refuses and shows its toast; after the backend reports a
 * subscription and the config is reloaded, it allows.
 */
package com.xh.common.utils

import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.main.model.WelcomeModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class SubscribeStatusUtilTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
    }

    @After
    fun stop() = LocalBackend.stop(server)

    /**
     * Loads the app config, pumping the main looper every 5 ms until the observable completes or
     * 10 s pass, then requires that it completed.
     */
    private fun syncConfig() {
        var done = false
        WelcomeModel().appConfigInfoObservable().subscribe({}, {}, { done = true })
        val end = System.currentTimeMillis() + 10_000
        while (!done && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        assertTrue(done)
    }

    @Test
    fun refusesWithItsToastUntilTheBackendReportsASubscription() {
        syncConfig()
        assertFalse(SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast())
        assertEquals("该功能需订阅后使用", ShadowToast.getTextOfLatestToast())

        // The backend change is seen only after syncConfig loads the config again.
        server.setSubscribed(true)
        syncConfig()
        assertTrue(SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast())
    }
}
