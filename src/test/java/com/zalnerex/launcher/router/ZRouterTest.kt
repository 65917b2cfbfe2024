/*
 * Exercises the router's navigation and model lookup against the shared RouteCenter tables, which
 * each test fills by hand after the @Before hook has emptied them. Navigation starts from a bare
 * activity and is checked through Robolectric's record of started intents. Its outcome is checked
 * through a callback that appends one entry to events per call, so both order and count can be
 * asserted. Path routes need a RouteMeta entry and class routes need none. Interceptors run before
 * anything is started and can stop the navigation. Model lookups go by key, then by default, then
 * fall back to a proxy.
 */
package com.zalnerex.launcher.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalnerex.launcher.router.interceptor.IInterceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ZRouterTest {

    /**
     * Empty activity; only its class name is compared, and it is never built.
     */
    class TargetActivity : Activity()

    /**
     * greet returns a StringBuilder so every check reads the result through toString, including
     * the fallback proxy's result, which is expected to be empty text.
     */
    interface Greeter {
        fun greet(): StringBuilder
    }

    class LoudGreeter : Greeter {
        override fun greet() = StringBuilder("HELLO")
    }

    class SoftGreeter : Greeter {
        override fun greet() = StringBuilder("hello")
    }

    /**
     * Outcomes reported to the callback, in call order; a fresh list for each test instance.
     */
    private val events = ArrayList<String>()
    private val callback = object : NavigationCallback {
        override fun onLost(postcard: Postcard) { events += "lost ${postcard.path}" }
        override fun onInterrupt(postcard: Postcard) { events += "interrupt" }
        override fun onArrival(postcard: Postcard) { events += "arrival" }
    }

    /**
     * RouteCenter's tables are static state, so routes, models and interceptors registered by one
     * test would otherwise still be present in the next.
     */
    @Before
    fun clear() {
        RouteCenter.routes.clear()
        RouteCenter.models.clear()
        RouteCenter.interceptors.clear()
    }

    private fun startFrom(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun pathRouteOpensItsActivityWithExtrasAndFlags() {
        // The route is put into the table by hand; without this entry the same path is reported
        // lost, as the last navigation test shows.
        RouteCenter.routes["/test/target"] = RouteMeta("/test/target", TargetActivity::class.java, RouteType.ACTIVITY)
        val from = startFrom()
        ZRouter.build("/test/target").apply {
            extras = Bundle().apply { putString("questionId", "q1") }
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }.navigate(from, callback = callback)

        val started = shadowOf(from).nextStartedActivity
        assertEquals(TargetActivity::class.java.name, started.component!!.className)
        assertEquals("q1", started.getStringExtra("questionId"))
        // Compared with assertEquals, so the flags must arrive exactly as set, with none added.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.flags)
        // Exactly one arrival, and no lost or interrupt event.
        assertEquals(listOf("arrival"), events)
    }

    @Test
    fun classRouteWithRequestCodeStartsForResultAndFinishes() {
        val from = startFrom()
        // A class route works with an empty route table, since nothing is registered in this test.
        ZRouter.build(TargetActivity::class.java, Bundle().apply { putInt("subjectId", 2) })
            .apply { finish = true }
            .navigate(from, 7)

        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        assertEquals(2, started.intent.getIntExtra("subjectId", 0))
        assertTrue(from.isFinishing)
    }

    @Test
    fun interceptorsRunInOrderAndOneCanStopTheNavigation() {
        RouteCenter.routes["/a"] = RouteMeta("/a", TargetActivity::class.java, RouteType.ACTIVITY)
        val seen = ArrayList<String>()
        ZRouter.registerInterceptor(object : IInterceptor {
            override fun intercept(context: Context?, postcard: Postcard): Boolean {
                seen += "first"
                return false
            }
        }).registerInterceptor(object : IInterceptor {
            override fun intercept(context: Context?, postcard: Postcard): Boolean {
                seen += "second"
                return postcard.extras == null
            }
        })
        val from = startFrom()

        ZRouter.build("/a").navigate(from, callback = callback)
        // Both interceptors were asked: the first one returning false does not end the chain.
        assertEquals(listOf("first", "second"), seen)
        assertEquals(listOf("interrupt"), events)
        assertNull(shadowOf(from).nextStartedActivity)

        // With a Bundle set, both interceptors return false and the activity is started. seen now
        // holds four entries, but they are not checked again.
        ZRouter.build("/a").apply { extras = Bundle() }.navigate(from, callback = callback)
        assertNotNull(shadowOf(from).nextStartedActivity)
    }

    @Test
    fun unknownPathIsReportedLost() {
        val from = startFrom()
        ZRouter.build("/missing").navigate(from, callback = callback)
        // The lost event carries the unmatched path.
        assertEquals(listOf("lost /missing"), events)
        assertNull(shadowOf(from).nextStartedActivity)
    }

    @Test
    fun modelLookupByKeyThenDefaultThenProxy() {
        // Models are keyed by the interface's class name. Each ModelImpl names an implementation
        // class and a key. The one whose last argument is true is expected to be returned when no
        // key is given.
        RouteCenter.models[Greeter::class.java.name] = ModelMeta(Greeter::class.java.name).apply {
            put(ModelMeta.ModelImpl(LoudGreeter::class.java.name, "loud", false))
            put(ModelMeta.ModelImpl(SoftGreeter::class.java.name, "soft", true))
        }

        val loud = ZRouter.getModel(Greeter::class.java, "loud")
        assertEquals("HELLO", loud.greet().toString())
        // A second lookup with the same key must return the same instance, not a new one.
        assertSame(loud, ZRouter.getModel(Greeter::class.java, "loud"))
        assertEquals("hello", ZRouter.getModel(Greeter::class.java).greet().toString())

        RouteCenter.models.clear()
        // With no entry for the interface at all, getModel still returns a usable Greeter instead
        // of failing.
        val proxy = ZRouter.getModel(Greeter::class.java)
        assertEquals("", proxy.greet().toString())
    }
}
