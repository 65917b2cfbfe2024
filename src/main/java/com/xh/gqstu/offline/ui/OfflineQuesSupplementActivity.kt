/*
 * Lets the user add or redo an answer and a study note for an offline question, and choose its
 * mastery label, before handing the edited request back to the caller. The request comes in as a
 * parcelable extra and is kept in saveBean. Every add and re-add button opens AdditionActivity
 * through one shared result launcher. updateBean then writes the returned content into saveBean,
 * refreshes the matching section and caches the returned bean for the next re-add. Mastery labels
 * are read from MmkvUtils and one is preselected; on save, the first selected label becomes
 * masteryId and saveBean is returned through setResult.
 */
package com.xh.gqstu.offline.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.bumptech.glide.Glide
import com.xh.common.base.BaseVM
import com.xh.common.base.BaseVmActivity
import com.xh.common.bean.OfflineQuestionAnswer
import com.xh.common.bean.OfflineQuestionSaveRequest
import com.xh.common.bean.QuestionExperience
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.response.LabelInfoBean
import com.xh.common.widget.PressEffectTextView
import com.xh.gqstu.R
import com.xh.gqstu.addition.bean.AdditionBean
import com.xh.gqstu.addition.ui.AdditionActivity
import com.xh.gqstu.offline.dialogfragment.CacheTagBean
import com.xh.gqstu.offline.view.TagFlexLayout
import com.xh.questiontype.ext.ViewExt.onClick

class OfflineQuesSupplementActivity :
    BaseVmActivity<BaseVM>() {

    /**
     * Typed as non-null, so the activity relies on the caller putting the request under
     * QUESTION_BEAN. All edits go into this one instance, and the save handler returns that same
     * instance.
     */
    val saveBean: OfflineQuestionSaveRequest  by lazy { intent.getParcelableExtra(QUESTION_BEAN) }

    val ivQuestion: ImageView  by lazy { findViewById(R.id.iv_ques_photo) }
    val ivAnswer: ImageView  by lazy { findViewById(R.id.iv_answer) }
    val tvAnswer: TextView  by lazy { findViewById(R.id.tv_answer) }
    val ivExperience: ImageView  by lazy { findViewById(R.id.iv_experience) }
    val tvExperience: TextView  by lazy { findViewById(R.id.tv_experience) }
    val tvReAddExperience: TextView  by lazy { findViewById(R.id.tv_re_add_experience) }
    val tvReAddAnswer: TextView  by lazy { findViewById(R.id.tv_re_add_answer) }
    val flAnswer: FrameLayout  by lazy { findViewById(R.id.fl_answer) }
    val tvAddAnswer: TextView  by lazy { findViewById(R.id.tv_add_answer) }
    val flExperience: FrameLayout  by lazy { findViewById(R.id.fl_experience) }
    val tvAddExperience: TextView  by lazy { findViewById(R.id.tv_add_experience) }
    val ivExit: ImageView  by lazy { findViewById(com.paints.R.id.iv_exit) }
    val tvSave: PressEffectTextView  by lazy { findViewById(R.id.tv_save) }

    val layoutMaster: TagFlexLayout  by lazy { findViewById(R.id.layoutMaster) }

    /**
     * The last content shown or returned for the answer. The re-add button passes it back to
     * AdditionActivity so editing starts from it. It stays null until initBean or updateBean sets
     * it.
     */
    var tempAnswerBean: AdditionBean? = null
    var tempExperienceBean: AdditionBean? = null
    /**
     * initMastery reads this to preselect a mastery label. When it is null, the first label is
     * selected instead.
     */
    var cacheTagBean : CacheTagBean? = null

    /**
     * All four add and re-add buttons share this one launcher, so the result itself must say which
     * section it is for; updateBean reads that from the type extra. Results are ignored unless the
     * code is RESULT_OK and data is non-null. Registering in a field initializer meets the rule
     * that registration happens before the activity starts.
     */
    val register: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                it.data?.run {
                    updateBean(this)
                }
            }
        }

    /**
     * Replaces the whole answer or experience object instead of merging, so fields from earlier
     * content are dropped. A handwritten result keeps its note file and shows its thumbnail. For
     * example, handwritingUrl "h", thumbnailUrl "t" and imgUrl "i" give note file "h" and display
     * URL "t". Without handwriting, the display URL is imgUrl.
     */
    private fun updateBean(intent: Intent) {
        // The cast throws if the result has no AdditionBean under "data".
        val r = intent.getSerializableExtra("data") as AdditionBean
        val type = intent.getIntExtra(AdditionActivity.ADDITION_TYPE, -1)
        // Only 0 selects the answer branch. Any other value, including the -1 default when the
        // extra is missing, is handled as an experience.
        when (type) {
            0 -> {
                Log.d("xhhyj", "添加答案结果:$r")
                saveBean.offlineQuestionAnswer = OfflineQuestionAnswer().also {
                    r.handwritingUrl?.run {
                        it.answerNoteFile = this
                        it.answerUrl = r.thumbnailUrl
                    } ?: run {
                        it.answerUrl = r.imgUrl
                    }
                    it.answerText = r.content
                    checkShowAnswer(it)
                    tempAnswerBean = r
                }
            }
            else -> {
                Log.d("xhhyj", "添加心得结果:$r")
                saveBean.questionExperience = QuestionExperience().also {
                    r.handwritingUrl?.run {
                        it.experienceNoteFile = this
                        it.experienceUrl = r.thumbnailUrl
                    } ?: run {
                        it.experienceUrl = r.imgUrl
                    }
                    it.experienceText = r.content
                    checkShowExperience(it)
                    tempExperienceBean = r
                }
            }
        }
    }

    // The add area is shown only while text, note file and image are all empty; otherwise the re-add button.
    private fun checkShowExperience(it: QuestionExperience) {
        when {
            it.experienceText.isNullOrEmpty() -> {
                when {
                    it.experienceNoteFile.isNullOrEmpty() -> {
                        when {
                            it.experienceUrl.isNullOrEmpty() -> {
                                flExperience.visibility = View.VISIBLE
                                tvReAddExperience.visibility = View.GONE
                            }
                            else -> {
                                flExperience.visibility = View.GONE
                                tvReAddExperience.visibility = View.VISIBLE
                            }
                        }

                    }
                    else -> {
                        flExperience.visibility = View.GONE
                        tvReAddExperience.visibility = View.VISIBLE
                    }
                }
            }
            else -> {
                flExperience.visibility = View.GONE
                tvReAddExperience.visibility = View.VISIBLE
            }
        }
        // The text and image views are shown or hidden separately from the add or re-add choice
        // above.
        if (!TextUtils.isEmpty(it.experienceText)) {
            tvExperience.text = it.experienceText
            tvExperience.visibility = View.VISIBLE
        } else {
            tvExperience.visibility = View.GONE
        }
        // Only a null URL hides the image. An empty but non-null URL still makes the view visible.
        it.experienceUrl?.run {
            Glide.with(context).load(this).into(ivExperience)
            ivExperience.visibility = View.VISIBLE
        } ?: run { ivExperience.visibility = View.GONE }
    }

    // The add area is shown only while text, note file and image are all empty; otherwise the re-add button.
    private fun checkShowAnswer(it: OfflineQuestionAnswer) {
        when {
            it.answerText.isNullOrEmpty() -> {
                when {
                    it.answerNoteFile.isNullOrEmpty() -> {
                        when {
                            it.answerUrl.isNullOrEmpty() -> {
                                flAnswer.visibility = View.VISIBLE
                                tvReAddAnswer.visibility = View.GONE
                            }
                            else -> {
                                flAnswer.visibility = View.GONE
                                tvReAddAnswer.visibility = View.VISIBLE
                            }
                        }

                    }
                    else -> {
                        flAnswer.visibility = View.GONE
                        tvReAddAnswer.visibility = View.VISIBLE
                    }
                }
            }
            else -> {
                flAnswer.visibility = View.GONE
                tvReAddAnswer.visibility = View.VISIBLE
            }
        }
        if (!TextUtils.isEmpty(it.answerText)) {
            tvAnswer.text = it.answerText
            tvAnswer.visibility = View.VISIBLE
        } else {
            tvAnswer.visibility = View.GONE
        }
        it.answerUrl?.run {
            Glide.with(context).load(this).into(ivAnswer)
            ivAnswer.visibility = View.VISIBLE
        } ?: run { ivAnswer.visibility = View.GONE }
    }

    /**
     * initMastery must run before bindMastery, because bindMastery reads the lateinit
     * masteryLabelInfoBean.
     */
    override fun initView() {
        super.initView()
        initMastery()
        initBean()
        bindMastery()
    }

    /**
     * Reading this before initMastery runs throws UninitializedPropertyAccessException.
     */
    private lateinit var masteryLabelInfoBean: LabelInfoBean

    private fun bindMastery() {

        layoutMaster.updateData(masteryLabelInfoBean)
        layoutMaster.setNameSize(20f)
        layoutMaster.setNameColor(R.color.black)
        layoutMaster.setNeedVisible(false)
        layoutMaster.setName("掌握程度")


        // Compares the saved numeric id with each label's string id; for example, masteryId 3
        // matches labelId "3". Each match is passed to updateSingle. If there is no saved id, the
        // preselection from initMastery is left as it is.
        val masteryId = saveBean.masteryId
        masteryId?.let {
            masteryLabelInfoBean.labelList.forEach {
                if(it.labelId == masteryId.toString()){
                    layoutMaster.updateSingle(it)
                }
            }
        }
    }

    /**
     * Marks at most one label from the cached choice, because isSet stops any later matches. If
     * nothing matches, the first label is selected. An empty list leaves no label selected.
     */
    private fun initMastery() {
        masteryLabelInfoBean = MmkvUtils.getLabelInfoDtoList(MmkvUtils.KEY_MASTERY)
        masteryLabelInfoBean.name = masteryLabelInfoBean.name.toString()

        var isSet = false
        masteryLabelInfoBean.labelList.forEachIndexed { index, labelBean ->
            if (!isSet && cacheTagBean != null) {
                if(cacheTagBean?.mastery.toString() == labelBean.labelId){
                    labelBean.isSelected = true
                    isSet = true
                }
            }
        }
        if (!isSet && masteryLabelInfoBean.labelList.isNotEmpty()) {
            masteryLabelInfoBean.labelList[0].isSelected = true
        }
    }

    /**
     * Shows the question photo and any content already stored. For each section that already has
     * content, it builds a temporary bean so that re-add opens with that content.
     */
    private fun initBean() {
        Glide.with(context).load(saveBean.offlineUrl).into(ivQuestion)
        saveBean.questionExperience?.let {
            checkShowExperience(it)
            // This reads the visibility that checkShowExperience has just set. A hidden add area
            // means content is present, so a bean is built.
            when (flExperience.visibility) {
                View.VISIBLE -> {
                }
                else -> {
                    // This reverses updateBean. When a note file exists, the stored URL is the
                    // thumbnail: it goes in the third argument, the note file in the fourth, and
                    // the second is null. Without a note file, the URL goes in the second
                    // argument.
                    tempExperienceBean = AdditionBean(
                        it.experienceText,
                        if (!TextUtils.isEmpty(it.experienceNoteFile)) null else it.experienceUrl,
                        if (!TextUtils.isEmpty(it.experienceNoteFile)) it.experienceUrl else null,
                        if (!TextUtils.isEmpty(it.experienceNoteFile)) it.experienceNoteFile else null
                    )
                }
            }
        }
        saveBean.offlineQuestionAnswer?.let {
            checkShowAnswer(it)
            when (flAnswer.visibility) {
                View.VISIBLE -> {
                }
                else -> {
                    tempAnswerBean = AdditionBean(
                        it.answerText,
                        if (!TextUtils.isEmpty(it.answerNoteFile)) null else it.answerUrl,
                        if (!TextUtils.isEmpty(it.answerNoteFile)) it.answerUrl else null,
                        if (!TextUtils.isEmpty(it.answerNoteFile)) it.answerNoteFile else null
                    )
                }
            }
        }
    }


    /**
     * The add and re-add buttons for a section differ only in that re-add also passes the cached
     * bean under ADDITION_BEAN.
     */
    override fun initListener() {
        super.initListener()
        tvAddAnswer.onClick {
            Intent(context, AdditionActivity::class.java).run {
                putExtra(AdditionActivity.ADDITION_TITLE, "添加答案")
                putExtra(AdditionActivity.ADDITION_TYPE, AdditionActivity.TYPE_ANSWER)
                register.launch(this)
            }
        }
        tvAddExperience.onClick {
            Intent(context, AdditionActivity::class.java).run {
                putExtra(AdditionActivity.ADDITION_TITLE, "添加心得")
                putExtra(AdditionActivity.ADDITION_TYPE, AdditionActivity.TYPE_EXPERIENCE)
                register.launch(this)
            }
        }
        tvReAddAnswer.onClick {
            Intent(context, AdditionActivity::class.java).run {
                putExtra(AdditionActivity.ADDITION_TITLE, "添加答案")
                putExtra(AdditionActivity.ADDITION_TYPE, AdditionActivity.TYPE_ANSWER)
                putExtra(AdditionActivity.ADDITION_BEAN, tempAnswerBean)
                register.launch(this)
            }
        }
        tvReAddExperience.onClick {
            Intent(context, AdditionActivity::class.java).run {
                putExtra(AdditionActivity.ADDITION_TITLE, "添加心得")
                putExtra(AdditionActivity.ADDITION_TYPE, AdditionActivity.TYPE_EXPERIENCE)
                putExtra(AdditionActivity.ADDITION_BEAN, tempExperienceBean)
                register.launch(this)
            }
        }
        // Closes without calling setResult, so the caller gets the default RESULT_CANCELED and
        // never receives the changes in saveBean.
        ivExit.onClick {
            finish()
        }
        tvSave.onClick {

            // Only the first selected label counts. Its id is parsed with toInt, which throws
            // NumberFormatException if the id is not an integer string. With no selection,
            // masteryId keeps its value.
            val selectDataList = layoutMaster.getSelectDataList()
            selectDataList?.let {
                if(it.isNotEmpty()){
                    saveBean.masteryId = it[0].labelId.toInt()
                }
            }

            // Reuses the launching intent, so the result keeps the original extras and the edited
            // request replaces the one under the same key.
            setResult(Activity.RESULT_OK, intent.apply {
                putExtra(QUESTION_BEAN, saveBean)
            })
            finish()
        }
    }

    /**
     * The key is read through a getter, so callers put and read the request with the same
     * QUESTION_BEAN value.
     */
    companion object {
        private val questionBeanKey = "QUESTION_BEAN"
        val QUESTION_BEAN
            get() = questionBeanKey
    }

    override fun getLayoutResId(): Int = R.layout.activity_offline_ques_supplement
}
