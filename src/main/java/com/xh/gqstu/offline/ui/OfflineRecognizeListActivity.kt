/*
 * Shows the question images handed in through the intent as an editable list, lets the user delete
 * rows or open a supplement screen, and submits every remaining row in one batch through the view
 * model. The adapter's data list is the shared state: initData fills it from PATH_LIST, the delete
 * button shrinks it, the supplement result swaps one row in place, and the tag dialog sends the
 * whole list to recordOfflineQuestionBatch. After a successful batch, onRecordQuestionSuccess
 * shows a success overlay. From there, continue-record reopens the camera, and each capture starts
 * a fresh instance of this same activity.
 */
package com.xh.gqstu.offline.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.jaeger.recyclerviewdivider.RecyclerViewDivider
import com.xh.android.utils.PermissionHelper
import com.xh.common.app.AppActivityLifecycleManager
import com.xh.common.base.BaseVmActivity
import com.xh.common.bean.EventMsg
import com.xh.common.bean.OfflineQuestionSaveRequest
import com.xh.common.ext.gone
import com.xh.common.manager.UserDegreeManager
import com.xh.common.widget.PressEffectTextView
import com.xh.gqstu.R
import com.xh.gqstu.offline.adapter.OfflineRecognizeListAdapter
import com.xh.gqstu.offline.bean.OfflineQuestionBean
import com.xh.gqstu.offline.util.PPAndCameraUtil
import com.xh.gqstu.offline.util.PPListenerImpl
import com.xh.gqstu.offline.viewmodel.OfflineRecognizeListViewModel
import com.xh.lib.camera.GLSurfaceCameraActivity
import com.xh.photoplus.PPConfig
import com.xh.photoplus.PhotoPlus
import com.xh.questiontype.ext.ViewExt.onClick
import com.xh.tagsclassifications.ui.dialog.TagDialogFragment
import com.xh.wronganswer.home.model.SubmitInfo
import com.xh.xhcore.common.http.strategy.LogUtils
import com.xh.xhcore.common.util.JsonUtil

import org.greenrobot.eventbus.EventBus

class OfflineRecognizeListActivity : BaseVmActivity<OfflineRecognizeListViewModel>() {

    /**
     * The recycler and exit icon ids come from com.paints.R, while the other views use this
     * module's R.
     */
    val recyclerView by lazy { findViewById<RecyclerView>(com.paints.R.id.recyclerView) }

    val adapter by lazy { OfflineRecognizeListAdapter() }

    val ivExit by lazy { findViewById<ImageView>(com.paints.R.id.iv_exit) }

    companion object {
        val PATH_LIST = "PATH_LIST"
    }

    /**
     * Parcelable list read from the PATH_LIST extra; initData turns each entry's path into one
     * list row.
     */
    val pathList by lazy { intent.getParcelableArrayListExtra<OfflineQuestionBean>(PATH_LIST) }

    val tvAddWrongBook by lazy { findViewById<TextView>(R.id.tv_add_wrong_book) }

    /**
     * One dialog instance is reused on every tap of the add button, so showAddQuestionDialog
     * reassigns its subject and mastery settings each time it is shown.
     */
    val tagDialogFragment by lazy { TagDialogFragment() }

    val layoutRecordSuccess by lazy { findViewById<RelativeLayout>(R.id.layout_record_success) }

    val tvBack by lazy { findViewById<TextView>(R.id.tv_back) }

    val tvContinueRecord by lazy { findViewById<PressEffectTextView>(R.id.tv_continue_record) }

    override fun getLayoutResId() = R.layout.activity_offline_recognize_list

    override fun initView() {
        super.initView()
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(
            RecyclerViewDivider.Builder(this)
                .setStyle(3)
                .setColorRes(R.color.color_0A000000)
                .setSize(4f).build()
        )
        // The optional CAMERA_INFO extra holds JSON that is parsed into a SubmitInfo and handed to
        // the view model; when the extra is absent, the view model is left unchanged.
        intent.getStringExtra("CAMERA_INFO")?.let {
            mViewModel.setInfo(JsonUtil.parseObject(it, SubmitInfo::class.java))
        }
    }

    /**
     * Registered as a property initializer so the launcher exists before the activity reaches
     * STARTED, which AndroidX requires of registerForActivityResult.
     */
    val register =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val data = it.data
            val resultBean: OfflineQuestionSaveRequest? = data?.getParcelableExtra(
                OfflineQuesSupplementActivity.QUESTION_BEAN
            )
            if (resultBean != null) {
                // Rows are matched by offlineUrl, and the loop does not stop early, so the last
                // match wins: with URLs [a, b, a] and a returned a, pos ends at 2.
                var pos = -1
                adapter.data.forEachIndexed { index, offlineQuestionSaveRequest ->
                    if (resultBean.offlineUrl == offlineQuestionSaveRequest.offlineUrl) {
                        pos = index
                    }
                }
                // Removing and re-inserting at the same index keeps the list order; a result whose
                // URL matches no row is dropped.
                if (pos != -1) {
                    adapter.removeAt(pos)
                    adapter.addData(pos, resultBean)
                }
            }
        }

    override fun initListener() {
        super.initListener()
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(quickAdapter: BaseQuickAdapter<*, *>, view: View, pos: Int) {
                // Deleting the last row disables the add-to-wrong-book button, so an empty list
                // cannot be submitted.
                if (view.id == com.paints.R.id.iv_delete) {
                    quickAdapter.removeAt(pos)
                    if (quickAdapter.data.size == 0) {
                        tvAddWrongBook.isEnabled = false
                    }
                } else if (view.id == R.id.tv_supplement) {
                    // The tapped row is sent as an OfflineQuestionSaveRequest; the edited copy
                    // comes back through register and replaces that row.
                    register.launch(
                        Intent(this@OfflineRecognizeListActivity, OfflineQuesSupplementActivity::class.java)
                            .putExtra(
                                OfflineQuesSupplementActivity.QUESTION_BEAN,
                                quickAdapter.getItem(pos) as OfflineQuestionSaveRequest
                            )
                    )
                }
            }
        })

        ivExit.onClick {
            finish()
        }

        tvAddWrongBook.onClick {
            showAddQuestionDialog()
        }

        tvBack.onClick {
            onBackPressed()
        }

        tvContinueRecord.onClick {
            // finish() runs right after this call returns rather than inside onGranted, so this
            // screen closes whether or not permission is granted.
            PermissionHelper.checkCameraPermission(
                this,
                object : PermissionHelper.IPermissionCallBack {
                    override fun onGranted() {
                        // 关闭离线作业相机界面和提交界面
                        closeActivity()

                        PhotoPlus.openCamera(
                            this@OfflineRecognizeListActivity,
                            PPConfig(
                                PPAndCameraUtil.PP_FUN_LIST,
                                listener = object : PPListenerImpl() {
                                    // A single captured photo opens a new list screen holding one
                                    // row; a null path only reaches the log line.
                                    override fun onComplete(imgLocalPath: String?, extra: Any?) {
                                        if (imgLocalPath != null) {
                                            startActivity(
                                                Intent(this@OfflineRecognizeListActivity, OfflineRecognizeListActivity::class.java)
                                                    .putParcelableArrayListExtra(
                                                        OfflineRecognizeListActivity.PATH_LIST,
                                                        arrayListOf(OfflineQuestionBean(imgLocalPath))
                                                    )
                                            )
                                        }
                                        LogUtils.d("toTakePhoto", "imgLocalPath${imgLocalPath} extra$extra")
                                    }

                                    // Each cut image path becomes one row of the new screen; an
                                    // empty cutList still starts it, with no rows.
                                    override fun onRecognizeCutComplete(cutList: List<String>, extra: Any?) {
                                        startActivity(
                                            Intent(this@OfflineRecognizeListActivity, OfflineRecognizeListActivity::class.java)
                                                .putParcelableArrayListExtra(
                                                    OfflineRecognizeListActivity.PATH_LIST,
                                                    ArrayList<OfflineQuestionBean>().apply {
                                                        addAll(cutList.map {
                                                            OfflineQuestionBean(it)
                                                        })
                                                    }
                                                )
                                        )
                                    }
                                },
                                sceneDes = "l 错题本继续录题打开拍题组件"
                            )
                        )
                    }
                }
            )
            finish()
        }
    }

    private fun showAddQuestionDialog() {
        tagDialogFragment.show(this.supportFragmentManager)
        // A subject already known to the view model is preset and its picker hidden; otherwise the
        // user picks one, and the ?: 0 fallback only covers the type.
        if (mViewModel.subjectId != null) {
            tagDialogFragment.showSubject = false
            tagDialogFragment.setSubjectId(mViewModel.subjectId ?: 0)
        } else {
            tagDialogFragment.showSubject = true
        }
        // The not-required option is shown only for zero or one row, and exactly one row also
        // presets its masteryId. With three rows, neither applies.
        tagDialogFragment.showNorRequired = adapter.data.size <= 1
        if (adapter.data.size == 1) {
            tagDialogFragment.setMasteryId(adapter.data[0].masteryId)
        }
        // On submit, the dialog closes and the chosen tags are sent with the full current list,
        // not just the tapped row.
        tagDialogFragment.setSubmitCallBack { cacheTagBean ->
            tagDialogFragment.dismiss()
            mViewModel.recordOfflineQuestionBatch(this@OfflineRecognizeListActivity, cacheTagBean, adapter.data)
        }
    }

    override fun initData() {
        super.initData()
        adapter.setList(ArrayList<OfflineQuestionSaveRequest>().also {
            pathList.forEach { bean ->
                it.add(OfflineQuestionSaveRequest(offlineUrl = bean.path, localPath = bean.path))
            }
        })
    }

    /**
     * Shows the success overlay and calls addTodayPhoto on the daily counter. Continue-record is
     * hidden once todayPhoto reads 0, with null counted as 0. Listeners are then told through an
     * EVENT_OFFLINE_QUESTION message on EventBus.
     */
    fun onRecordQuestionSuccess() {
        layoutRecordSuccess.visibility = View.VISIBLE

        //当日剩余可录答疑题目数
        UserDegreeManager.get().addTodayPhoto()
        if ((UserDegreeManager.get().todayPhoto ?: 0) == 0) {
            tvContinueRecord?.gone()
        }
        EventBus.getDefault().post(EventMsg("EVENT_OFFLINE_QUESTION", null))
    }

    /**
     * super.onBackPressed is not called; finish() ends the screen in both cases, and the camera
     * and edit screens are closed only after a successful save.
     */
    override fun onBackPressed() {
        if (layoutRecordSuccess.visibility == View.VISIBLE) {
            // 关闭相机界面和离线作业提交界面
            closeActivity()
        }
        finish()
    }

    /**
     * Finishes the offline recognize, question edit and camera activities by class through the
     * lifecycle manager, so the flow behind this screen is cleared before a new capture or exit.
     */
    fun closeActivity() {
        // 关闭离线作业相机界面和提交界面
        AppActivityLifecycleManager.getInstance().finishActivity(OfflineRecognizeActivity::class.java)
        AppActivityLifecycleManager.getInstance().finishActivity(OfflineQuestionEditActivity::class.java)
        AppActivityLifecycleManager.getInstance().finishActivity(GLSurfaceCameraActivity::class.java)
    }

}
