package com.xh.gqstu.offline

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.xh.common.bean.OfflineQuestionSaveRequest
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionActivity
import com.xh.gqstu.host.Captured
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.main.adapter.HomeSubjectAdapter
import com.xh.gqstu.main.ui.MainActivity
import com.xh.gqstu.main.ui.WelcomeActivity
import com.xh.gqstu.offline.model.OfflineQuestionEditModel
import com.xh.gqstu.offline.ui.OffLineQuestionListFragment
import com.xh.gqstu.offline.ui.OfflineRecognizeListActivity
import com.xh.photoplus.PhotoPlus
import com.xh.photoplus.camerax.ui.PPCameraXActivity
import com.xh.tagsclassifications.ui.dialog.TagDialogFragment
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.backend.BackendServer

/** Runs the app the way a student reaches the offline-question screens (test support, not a test). */
object OfflineFlow {

    /** The backend replacement for one test, the student signed in (and subscribed when asked). */
    class Backend(private val subscribed: Boolean = false) : ExternalResource() {
        lateinit var server: BackendServer

        override fun before() {
            server = LocalBackend.start()
            server.setSubscribed(subscribed)
        }

        override fun after() = LocalBackend.stop(server)
    }

    /** Idles the main looper until [done] holds; fails after [millis]. */
    fun waitFor(millis: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        assertTrue("condition not reached", done())
    }

    /** The launcher syncs the start-up data and opens the home screen. */
    fun home(): MainActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        return next(welcome, MainActivity::class.java)
    }

    /** Home's photo button, the camera handing its picture over: the list of questions to record. */
    fun photographed(home: MainActivity): OfflineRecognizeListActivity {
        waitFor { home.findViewById<View>(R.id.fl_photo) != null }
        home.findViewById<View>(R.id.fl_photo).performClick()
        next(home, PPCameraXActivity::class.java)
        PhotoPlus.ppConfig()!!.listener!!.onComplete(photo(), null)
        return next(home, OfflineRecognizeListActivity::class.java)
    }

    /** Records [count] photographed questions in 数学 (subject 2) as the app does; their ids, newest first. */
    fun seed(count: Int): List<String> {
        val list = (1..count).map { i ->
            OfflineQuestionSaveRequest(photo("seed$i.jpg")).apply {
                subjectId = 2
                masteryId = 1
                categoryIdList = mutableListOf("cat-2-1")
                wrongLabelList = mutableListOf("计算错误")
            }
        }
        val saved = object : Captured<String>() {}
        OfflineQuestionEditModel().recordOfflineQuestionBatch(list, saved)
        saved.ok()
        return heldOffline().sortedByDescending { it["createTime"].asLong }.take(count).map { it["questionId"].asString }
    }

    /** Home's subject card of [subjectId]: that subject's wrong-question book. */
    fun book(home: MainActivity, subjectId: Int): CollectedWrongQuestionActivity {
        lateinit var card: View
        waitFor {
            val grid = home.findViewById<RecyclerView>(R.id.contentView)
            val adapter = grid?.adapter as? HomeSubjectAdapter
            val pos = (0 until (adapter?.itemCount ?: 0)).firstOrNull { adapter!!.getItem(it)?.subjectId == subjectId }
            pos?.let { grid.findViewHolderForAdapterPosition(it)?.itemView }?.also { card = it } != null
        }
        card.performClick()
        return next(home, CollectedWrongQuestionActivity::class.java)
    }

    /** The book's offline mode (C's mode popup): its list fragment, once its rows are bound. */
    fun offlineList(book: CollectedWrongQuestionActivity, rows: Int): OffLineQuestionListFragment {
        waitFor { book.findViewById<View>(R.id.tv_online_wrong)?.isShown == true }
        book.findViewById<View>(R.id.tv_online_wrong).performClick()
        val modes = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ViewGroup
        modes.getChildAt(2).performClick() // 线下错题
        lateinit var fragment: OffLineQuestionListFragment
        waitFor {
            val f = book.supportFragmentManager.fragments.filterIsInstance<OffLineQuestionListFragment>().firstOrNull()
            val list = f?.view?.findViewById<RecyclerView>(R.id.contentView)
            f?.also { fragment = it } != null && list!!.adapter?.itemCount == rows && (rows == 0 || list.findViewHolderForAdapterPosition(0) != null)
        }
        return fragment
    }

    /** Taps row [position] of the offline list: the question's detail screen. */
    fun openDetail(book: CollectedWrongQuestionActivity, list: OffLineQuestionListFragment, position: Int): OfflineQuestionDetailActivity {
        list.requireView().findViewById<RecyclerView>(R.id.contentView).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return next(book, OfflineQuestionDetailActivity::class.java)
    }

    /** App start, [count] recorded questions, 数学's book in offline mode: the newest one's detail, its requests ended. */
    fun seededDetail(count: Int): Pair<List<String>, OfflineQuestionDetailActivity> {
        val home = home()
        val ids = seed(count)
        val book = book(home, 2)
        val detail = openDetail(book, offlineList(book, count), 0)
        LocalBackend.settle()
        return ids to detail
    }

    /** A stroke drawn across [pad] with a finger. */
    fun draw(pad: View, y: Float = 40f) {
        val t = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 100f)) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
    }

    /** The tag dialog (subject, mastery, reasons, category) [screen] shows, once it is up. */
    fun tags(screen: FragmentActivity): View {
        lateinit var root: View
        waitFor {
            screen.supportFragmentManager.fragments.filterIsInstance<TagDialogFragment>().firstOrNull()
                ?.dialog?.window?.decorView?.also { root = it } != null
        }
        return root
    }

    /** In the tag dialog [root]: 数学, its first category, OK. */
    fun submitMath(root: View) {
        root.findViewById<ViewGroup>(R.id.tags_fl_subject).getChildAt(1).performClick()
        waitFor { root.findViewById<ViewGroup>(R.id.tags_fl_sort).childCount > 0 }
        root.findViewById<View>(R.id.tags_tv_ok).performClick()
    }

    /** Starts the screen [from] asked for, as the system would; it must be a [cls]. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        var intent: Intent? = null
        waitFor { intent = intent ?: shadowOf(from).nextStartedActivity; intent != null }
        assertTrue("started ${intent!!.component}", intent!!.component!!.className == cls.name)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Starts the screen [from] asked a result of; it must be a [cls]. */
    fun <T : Activity> forResult(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivityForResult.intent
        assertTrue("started ${intent.component}", intent.component!!.className == cls.name)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Hands the result [callee] finished with back to [caller]. */
    fun reply(caller: Activity, callee: Activity) {
        assertTrue(callee.isFinishing)
        shadowOf(caller).receiveResult(callee.intent, shadowOf(callee).resultCode, shadowOf(callee).resultIntent)
    }

    /** What the backend replacement now holds at [path] (an /api path with {uid}): the reply's data. */
    fun held(path: String): JsonElement {
        val url = System.getProperty("gqstu.api.baseUrl") + path.replace("{uid}", LocalBackend.STUDENT_ID)
        val http = URL(url).openConnection() as HttpURLConnection
        http.setRequestProperty("Authorization", "Bearer " + LocalBackend.TOKEN)
        return JsonParser.parseString(http.inputStream.reader().readText()).asJsonObject["data"]
    }

    /** The offline questions the backend holds. */
    fun heldOffline() = held("/api/v1/collect/students/{uid}/offline/question/list?updateTime=0")
        .asJsonObject.getAsJsonArray("offLineInfoDto").map { it.asJsonObject }

    fun heldOffline(id: String) = heldOffline().single { it["questionId"].asString == id }

    /**
     * A photo of a paper question where the camera would have saved it: grey paper, a black print
     * line at the top and a blue pen answer in the bottom right quarter.
     */
    fun photo(name: String = "photo.jpg"): String {
        val w = 400
        val h = 300
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bmp.setPixels(IntArray(w * h) {
            val x = it % w
            val y = it / w
            if (y in 40..60 && x in 40..360) Color.BLACK else if (y > 200 && x > 250) Color.BLUE else Color.LTGRAY
        }, 0, w, 0, 0, w, h)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }
}
