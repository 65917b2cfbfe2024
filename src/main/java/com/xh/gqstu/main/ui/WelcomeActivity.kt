/*
 * Runs the launch sequence: a signed-in check, then the model's start-up configs, then the
 * semester of the stored grade. Only after both requests succeed does it open MainActivity and
 * finish itself. A failure in either request lands in showFailure, which shows the reason and the
 * retry button. Retry runs load again from the first step. Replies that arrive after the screen is
 * destroyed are dropped.
 */
package com.xh.gqstu.main.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.Utils
import com.xh.common.databaseapi.helper.UserInfoHelper
import com.xh.common.manager.UserManager
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.R
import com.xh.gqstu.main.model.IWelcomeModel
import com.xh.gqstu.main.model.WelcomeModel

/** Launcher: loads the student's start-up data, then opens the home screen; a failure offers a retry. */
class WelcomeActivity : AppCompatActivity() {
    /**
     * One model serves the activity's whole life, and each retry reuses it.
     */
    private val model: IWelcomeModel = WelcomeModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_welcome)
        findViewById<Button>(R.id.btn_welcome_retry).setOnClickListener { load() }
        load()
    }

    private fun load() {
        // The network layer sends nothing (and never answers) without a signed-in student.
        if (UserManager.getInstance().isEmpty) {
            // The retry button stays hidden here, because load would stop at this same check until
            // a student signs in.
            showState(false, "未登录：请先登录学生账号后再打开错题本", false)
            return
        }
        showState(true, "正在加载…", false)
        model.requestAppConfigs(object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                if (Utils.isActivityDestroyed(this@WelcomeActivity)) return
                loadSemester()
            }

            override fun onError(bean: RequestFailBean?) = showFailure(bean)
        })
    }

    /** Stores the semester of the student's grade (a TimeRange's JSON), which the book's lists clip to, then opens the home. */
    private fun loadSemester() {
        // A missing profile sends grade 0.
        HomeApiImpl.getHomeApi().getSemesterTime(UserInfoHelper.getUserInfo()?.grade ?: 0, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                if (Utils.isActivityDestroyed(this@WelcomeActivity)) return
                // The semester is stored before MainActivity starts, so the home screen finds it
                // on its first read.
                MmkvUtils.setSemesterTime(data)
                startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
                // Finishing removes the welcome screen, so Back from the home screen does not
                // return to it.
                finish()
            }

            override fun onError(bean: RequestFailBean?) = showFailure(bean)
        })
    }

    private fun showFailure(bean: RequestFailBean?) {
        if (Utils.isActivityDestroyed(this)) return
        showState(false, "加载失败：" + Utils.getHttpFailedMsg(bean), true)
    }

    /**
     * The progress bar, message and retry button are always set together, so no earlier state is
     * left showing.
     */
    private fun showState(loading: Boolean, message: String, canRetry: Boolean) {
        findViewById<ProgressBar>(R.id.pb_welcome).visibility = if (loading) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_welcome_msg).text = message
        findViewById<Button>(R.id.btn_welcome_retry).visibility = if (canRetry) View.VISIBLE else View.GONE
    }
}
