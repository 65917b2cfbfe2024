/*
 * Lets the user enter a text answer or a study note for a question, with an optional photo or
 * handwriting drawing, and then either returns the entry to the caller or saves it to the server.
 * onCreate reads the mode, type, question ID and subject ID from the intent extras and restores
 * any existing AdditionBean into the views. The shared state is picPath and handwritingPath, which
 * the photo popup, the handwriting result launcher, onNewIntent and the delete button all write.
 * save() reads that state and branches: in return mode it sends an AdditionBean back through
 * setResult. In save mode it uploads any local files through the view model, passes the resulting
 * URLs to update(), and the listener finishes the screen once the save succeeds.
 */
package com.xh.gqstu.addition.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.google.android.material.internal.ViewUtils
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.PermissionHelper
import com.xh.android.utils.ToastUtils
import com.xh.common.base.BaseVmActivity
import com.xh.common.bean.OfflineQuestionAnswer
import com.xh.common.bean.QuestionExperience
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.utils.JavaUtils
import com.xh.common.widget.PressEffectTextView
import com.xh.gqstu.R
import com.xh.gqstu.addition.bean.AdditionBean
import com.xh.gqstu.addition.bean.AdditionReq
import com.xh.gqstu.addition.model.AdditionViewModel
import com.xh.gqstu.addition.util.UpDownLoadUtils
import com.xh.gqstu.addition.widget.AddPicPopWindow
import com.xh.gqstu.offline.util.PPAndCameraUtil
import com.xh.gqstu.offline.util.PPListenerImpl
import com.xh.photoplus.PPConfig
import com.xh.photoplus.PhotoPlus
import com.xh.xhcore.common.http.strategy.LogUtils

class AdditionActivity : BaseVmActivity<AdditionViewModel>() {

    private var additionBean: AdditionBean? = null
    /**
     * When true, save() sends the entry to the server through mViewModel.update. When false, it
     * hands the entry back through setResult without uploading anything.
     */
    private var update = false
    /**
     * Only compared with TYPE_ANSWER, so any other value, including -1 when the extra is absent,
     * is handled as an experience.
     */
    private var type = TYPE_ANSWER       //0-答案 1-心得
    /**
     * When non-empty, picPath holds the thumbnail of this drawing rather than a photo, and tapping
     * the picture reopens the drawing board.
     */
    internal var handwritingPath: String? = null     //你再画笔里画的手写板图片路径
    internal var picPath: String? = null   //本地缩略图路径或者服务器上的缩略图url
    private var questionId = ""   //题目ID
    private var subjectId = -1   //题目学科ID

    companion object {
        val TYPE_ANSWER = 0   //解题答案
        val ADDITION_TITLE = "ADDITION_TITLE"   //页面标题
        val ADDITION_BEAN = "ADDITION_BEAN"   //存在的内容参数
        val ADDITION_UPDATE = "ADDITION_UPDATE"   //true表示直接提交服务器保存，false表示回传结果
        val ADDITION_TYPE = "ADDITION_TYPE"   //操作类型，0-答案 1-心得
        val QUESTION_ID = "questionId"   //题目ID
        val SUBJECT_ID = "subjectId"   //题目学科ID
        val TYPE_EXPERIENCE = 1   //学习心得
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_addition
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Yields null when the extra is absent, and in that case nothing is restored into the
        // views.
        additionBean = intent.extras?.get(ADDITION_BEAN) as AdditionBean?
        update = intent.extras?.getBoolean(ADDITION_UPDATE) == true   // update=true表示直接提交服务器保存，false表示回传结果
        // These reads need the intent to carry an extras bundle: without one, the safe call yields
        // null and !! throws.
        type = intent.extras?.getInt(ADDITION_TYPE, -1)!!   // type=0表示答案,1表示心得
        questionId = intent.extras?.getString(QUESTION_ID, "")!!  //题目ID
        subjectId = intent.extras?.getInt(SUBJECT_ID, -1)!!  //题目学科ID

        Log.d("xhhyj", "update:$update,type:$type,questionId:$questionId,subjectId:$subjectId")

        // The non-null cast requires the caller to always pass ADDITION_TITLE as a String.
        val title = intent.extras?.get(ADDITION_TITLE) as String
        findViewById<TextView>(R.id.tv_title)?.text = title

        //有数据的话先初始化数据
        additionBean?.let {   // 还原数据
            Log.d("xhhyj", "传入的bean:$it")
            if (!TextUtils.isEmpty(it.content)) {
                findViewById<EditText>(R.id.et_content)?.setText(it.content)
            }

            if (!TextUtils.isEmpty(it.imgUrl)) {
                showPic(it.imgUrl)
                picPath = it.imgUrl
            }

            // Checked after imgUrl, so when both are present the thumbnail is the one shown and
            // kept in picPath.
            if (!TextUtils.isEmpty(it.thumbnailUrl)) {
                showPic(it.thumbnailUrl)
                picPath = it.thumbnailUrl
            }

            if (!TextUtils.isEmpty(it.handwritingUrl)) {
                handwritingPath = it.handwritingUrl
            }
        }
        findViewById<EditText>(R.id.et_content)?.hint = if (type == TYPE_ANSWER) "请输入题目答案…" else "请输入题目心得…"
    }

    /**
     * A non-null picPath extra replaces the picture and drops any drawing, since the new image is
     * not a drawing thumbnail.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.apply {
            picPath = getStringExtra("picPath")
            picPath?.let {
                showPic(it)
                handwritingPath = null
            }
        }
    }

    /**
     * A non-empty path shows the image and the delete button, hides the add button, lets the
     * container wrap its content and loads the image with Glide. An empty path hides the image and
     * the delete button but keeps their space (INVISIBLE) and shows the add button again.
     */
    internal fun showPic(picPath: String?) {
        if (!TextUtils.isEmpty(picPath)) {
            findViewById<ImageView>(R.id.iv_pic)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_delete)?.visibility = View.VISIBLE

            findViewById<TextView>(R.id.iv_add)?.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_select_pic)?.layoutParams?.height =
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            Glide.with(this).load(picPath).into(findViewById<ImageView>(R.id.iv_pic)!!)
        } else {
            findViewById<ImageView>(R.id.iv_pic)?.visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_delete)?.visibility = View.INVISIBLE

            findViewById<TextView>(R.id.iv_add)?.visibility = View.VISIBLE
        }
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back)?.shakeClickNoMsg {  // 返回
            finish()
        }
        findViewById<PressEffectTextView>(R.id.tv_save)?.shakeClickNoMsg {  // 保存
            save()
        }
        findViewById<TextView>(R.id.iv_add)?.shakeClickNoMsg {  // 添加图片
            JavaUtils.hideKeyBoard(this)
            showPop()
        }
        findViewById<ImageView>(R.id.iv_delete)?.shakeClickNoMsg {  // 删除图片
            findViewById<ImageView>(R.id.iv_pic)?.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_delete)?.visibility = View.GONE

            findViewById<TextView>(R.id.iv_add)?.visibility = View.VISIBLE

            // Restores the fixed 104dp container height, since showPic switched the container to
            // wrap content.
            findViewById<ConstraintLayout>(R.id.cl_select_pic)?.layoutParams?.height =
                ViewUtils.dpToPx(this, 104).toInt()
            // Clearing both paths makes save() treat the entry as having no picture.
            picPath = null
            handwritingPath = null
        }
        // A drawing reopens the board with its file so it can be edited further; a plain photo
        // opens the viewer instead.
        findViewById<ImageView>(R.id.iv_pic)?.shakeClickNoMsg {  // 点击图片
            if (!TextUtils.isEmpty(handwritingPath)) {
                goHandwriting(handwritingPath)
            } else if (picPath != null) {
                mViewModel.showPhoteView(this, picPath!!)
            }
        }
    }

    /**
     * 保存内容
     */
    private fun save() {
        val content =
            findViewById<EditText>(R.id.et_content)?.text?.toString()   //输入的文本
        // The entry is rejected only when text, picture and drawing are all empty.
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(picPath) && TextUtils.isEmpty(
                handwritingPath
            )
        ) {
            ToastUtils.showLong("请输入内容")
            return
        }

        if (!update) { // 不需要处理，直接回调
            // Local paths are returned unchanged. For example, handwritingPath "/a/h.png" and
            // picPath "/a/t.png" give imgUrl null and thumbnailUrl "/a/t.png". With no drawing,
            // picPath goes into imgUrl instead.
            goResult(content,
                if (TextUtils.isEmpty(handwritingPath)) picPath else null,
                if (!TextUtils.isEmpty(handwritingPath)) picPath else null,
                handwritingPath)
            return
        }

        // With no picture, only the text is saved and all three image fields are null.
        if (TextUtils.isEmpty(picPath)) {  // 没有图片
            update(content, null, null, null)
            return
        }

        if (!TextUtils.isEmpty(handwritingPath)) { // 有笔迹图片
            // If both files are already remote, the upload is skipped and the URLs are saved as
            // they are.
            if (UpDownLoadUtils.isInternetAddress(picPath) && UpDownLoadUtils.isInternetAddress(
                    handwritingPath)) {  // 都是互联网地址可以直接保存上传保存
                update(content, null, picPath, handwritingPath)
            } else {
                if (TextUtils.isEmpty(picPath)) {
                    val msg = "图片路径为空"
                    ToastUtils.showLong(msg)
                    Log.d("xhhyj", msg)
                    return
                }
                if (TextUtils.isEmpty(handwritingPath)) {
                    val msg = "笔迹路径为空"
                    ToastUtils.showLong(msg)
                    Log.d("xhhyj", msg)
                    return
                }

                // The order is relied on later: paths[0] is the thumbnail and paths[1] is the
                // drawing, and both are used as keys into the upload result map.
                val paths = mutableListOf<String>()    //待批量上传的照片路径合集
                paths.add(picPath!!)
                paths.add(handwritingPath!!)
                mViewModel.batchUploadFiles(paths, object :
                    AbstractOnApiListener<MutableMap<String, String>>() {
                    override fun onSuccess(data: MutableMap<String, String>?) {
                        // The map is keyed by each original path and holds its uploaded URL. Any
                        // size other than two shows an error and saves nothing.
                        if (data != null && data.size == 2) {  // data里会是原来的本地或互联网地址和url的map合集
                            data[handwritingPath]?.let { url ->  //手写板文件按url中的文件名重命名为缓存文件
                                if (!TextUtils.isEmpty(url)) {
                                    val filePath = url.substring(url.lastIndexOf("/"))
                                    val fileName: String? = Uri.parse(filePath).path
                                    // The local drawing file is renamed to match the uploaded
                                    // file's name, and handwritingPath is then pointed at the
                                    // renamed file.
                                    UpDownLoadUtils.renameFile(
                                        handwritingPath,
                                        UpDownLoadUtils.getHandwritingFileCachePath() + fileName
                                    )
                                    Log.d("xhhyj",
                                        "文件从$handwritingPath 重命名 ${UpDownLoadUtils.getHandwritingFileCachePath() + fileName}，url:$url")
                                    handwritingPath = UpDownLoadUtils.getHandwritingFileCachePath() + fileName
                                }
                            }
                            // The thumbnail URL goes into thumbnailUrl and imgUrl stays null, so
                            // update() stores the thumbnail as the image.
                            update(content, null, data[paths[0]], data[paths[1]])
                        } else {
                            ToastUtils.showLong("数据错误！")
                            Log.d("xhhyj", "数据错误！")
                        }
                    }

                    override fun onError(bean: RequestFailBean?) {
                        ToastUtils.showLong("图片批量上传失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
                        Log.d("xhhyj",
                            "图片批量上传失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
                    }
                })
            }
        } else {  // 无笔迹
            // A remote photo is saved directly as imgUrl. A local one is uploaded first, and the
            // returned URL becomes imgUrl.
            if (UpDownLoadUtils.isInternetAddress(picPath)) {
                update(content, picPath, null, null)
            } else {
                mViewModel.uploadFile(picPath!!,
                    object : AbstractOnApiListener<String>() {
                        override fun onSuccess(data: String?) {
                            Log.d("xhhyj", "图片上传成功：$data")
                            update(content, data, null, null)
                        }

                        override fun onError(bean: RequestFailBean?) {
                            ToastUtils.showLong("图片上传失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
                            Log.d("xhhyj",
                                "图片上传失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
                        }
                    })
            }
        }
    }

    /**
     * 回传结果
     * @param content String? 内容
     * @param imgUrl String? 如果没笔迹有图片就传图片
     * @param thumbnailUrl String? 如果有笔迹就传缩略图
     * @param handwritingUrl String? 有笔迹就传笔迹
     */
    private fun goResult(
        content: String?,
        imgUrl: String?,
        thumbnailUrl: String?,
        handwritingUrl: String?,
    ) {
        // The caller receives both the bean and the type, so one result handler can tell an answer
        // from a note.
        val intent = Intent()
        intent.putExtra("data", AdditionBean(content, imgUrl, thumbnailUrl, handwritingUrl))
        intent.putExtra(ADDITION_TYPE, type)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun update(
        content: String?,
        imgUrl: String?,
        thumbnailUrl: String?,
        handwritingUrl: String?,
    ) {
        // Exactly one of the answer and the experience in AdditionReq is non-null, chosen by type.
        // Both carry the thumbnail when handwritingUrl is non-empty and imgUrl otherwise.
        if (type == TYPE_ANSWER) {
            val answer = OfflineQuestionAnswer(
                handwritingUrl,
                content,
                if (!TextUtils.isEmpty(handwritingUrl)) thumbnailUrl else imgUrl
            )

            val addition = AdditionReq(answer, null, questionId, subjectId)
            mViewModel.update(addition, listener)
        } else {
            val experience = QuestionExperience(
                handwritingUrl,
                content,
                if (!TextUtils.isEmpty(handwritingUrl)) thumbnailUrl else imgUrl
            )
            val addition = AdditionReq(null, experience, questionId, subjectId)
            mViewModel.update(addition, listener)
        }
    }

    /**
     * Shared by both update() branches. On success it sets RESULT_OK with no data, unlike
     * goResult. On error the screen stays open so the user can save again.
     */
    var listener: AbstractOnApiListener<String> = object : AbstractOnApiListener<String>() {

        override fun onSuccess(data: String?) {
            ToastUtils.showLong("保存成功！")
            Log.d("xhhyj", "保存成功,type=$type,questionId:$questionId")
            setResult(RESULT_OK)
            finish()
        }

        override fun onError(bean: RequestFailBean?) {
            ToastUtils.showLong("保存失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
            Log.d("xhhyj", "保存失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
        }
    }


    /**
     * 跳转到笔迹画板
     * @param handwriting 绘制画笔中的图片路径
     */
    private fun goHandwriting(handwriting: String?) {
        val intent = Intent(this, HandWriteActivity::class.java)
        // A null path opens a blank board.
        handwriting?.let {
            intent.putExtra(HandWriteActivity.HANDWRITING_PATH, it)  // 传入之前绘画的path，进入绘图板进行绘制
        }
        // The board's result is handled by register, which replaces both paths.
        register.launch(intent)
    }

    /**
     * 打开图片和手写板选择框
     */
    private fun showPop() {
        // The popup offers two actions: a camera photo, taken only after the camera permission
        // check passes, or a new blank drawing.
        val showPopWindow = AddPicPopWindow(this, object : AddPicPopWindow.IAddPicPopWindowCallback {
            override fun onPhotoClick() {
                PermissionHelper.checkCameraPermission(this@AdditionActivity,
                    object : PermissionHelper.IPermissionCallBack {
                        override fun onGranted() {
                            PhotoPlus.openCamera(this@AdditionActivity,
                                PPConfig(
                                    PPAndCameraUtil.PP_PHOTO_FUN_LIST,
                                    sceneDes = "错题本心得或答案添加拍照图片",
                                    listener = object : PPListenerImpl() {
                                        override fun onComplete(
                                            imgLocalPath: String?,
                                            extra: Any?,
                                        ) {
                                            // A non-null photo path is shown and discards any
                                            // drawing, so save() treats it as a plain photo.
                                            picPath = imgLocalPath
                                            picPath?.let {
                                                showPic(it)
                                                handwritingPath = null
                                            }
                                            LogUtils.d("AdditionActivity",
                                                "imgLocalPath$imgLocalPath extra$extra")
                                        }
                                    }
                                ))
                        }
                    })
            }

            override fun onHandwritingClick() {
                goHandwriting(null)
            }
        })

        // The popup is anchored to the bottom of rootView.
        showPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
    }


    /**
     * Registered as a property initializer, during construction, because the Activity Result API
     * requires registration before the activity reaches STARTED. Any result that carries data is
     * applied, whatever its result code.
     */
    val register: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val data: Intent? = it.data
            if (data != null) {
                //缩略图路径
                picPath = data.getStringExtra(HandWriteActivity.THUMBNAIL_PATH)
                //笔迹图
                handwritingPath = data.getStringExtra(HandWriteActivity.HANDWRITING_PATH)
                // If the board returned no thumbnail path, showPic hides the image and shows the
                // add button.
                showPic(picPath)
            }
        }
}
