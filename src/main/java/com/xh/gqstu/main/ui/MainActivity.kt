/*
 * Hosts the home screen. The layout holds the student header and a container into which
 * HomeFragment is placed once. The header getters look their views up by id on each call for
 * callers of IOperate. A tap on the head picture runs open, which starts the points record list.
 */
package com.xh.gqstu.main.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.xh.gqstu.R
import com.xh.wronganswer.home.IOpen

/** The app's home: the student header above HomeFragment. */
class MainActivity : AppCompatActivity(), IOperate, IOpen {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A window feature must be requested before setContentView; requesting it after the
        // content is set throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_main_host)
        getHeadView().setOnClickListener { open() }
        // After a recreation the fragment manager restores the existing HomeFragment, so adding
        // one only on a fresh start avoids two copies stacked in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fl_home_container, HomeFragment()).commit()
        }
    }

    override fun openDegree(open: Boolean) {
        getDegreeView().visibility = if (open) View.VISIBLE else View.GONE
    }

    override fun getSchoolView(): TextView = findViewById(R.id.tv_host_school)

    override fun getDegreeView(): TextView = findViewById(R.id.tv_host_degree)

    override fun getNameView(): TextView = findViewById(R.id.tv_host_name)

    override fun getHeadView(): ImageView = findViewById(R.id.iv_host_head)

    /** The student's own page: the points record. */
    override fun open() {
        startActivity(Intent(this, RecordListActivity::class.java))
    }
}
