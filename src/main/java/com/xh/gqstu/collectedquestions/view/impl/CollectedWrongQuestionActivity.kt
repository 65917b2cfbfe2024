/*
 * Hosts one subject's wrong-question list, switching among an all-questions fragment, an online
 * fragment and an offline fragment inside fl_container, with a drawer-based sort selector. Each
 * fragment is created once per mode, stored in cacheFragment and then only hidden or shown.
 * mSortBean holds the current category or textbook selection. The selector's onFinish, the
 * onResume count fetches and the mode popup update it, then call back into every attached fragment
 * that implements ISortManager. A draggable photo button runs takePhoto, which checks the
 * subscription and today's photo quota before asking the presenter for the user degree.
 * toTakePhoto opens the camera and forwards captured image paths to OfflineRecognizeListActivity.
 */
package com.xh.gqstu.collectedquestions.view.impl

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.base.BaseActivity
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.PermissionHelper
import com.xh.android.view.FontAdjustTextView
import com.xh.android.view.FontTextView
import com.xh.common.bean.CatalogLevelChildBean
import com.xh.common.bean.KnowledgeBean
import com.xh.common.consts.TabSortEnum
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.manager.UserDegreeManager
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.ClassPracticeApiImpl
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.common.networkapi.response.TextbookCatalogListResp
import com.xh.common.utils.ResourceUtils
import com.xh.common.utils.SubscribeStatusUtil
import com.xh.common.widget.OptionsPopupWindow
import com.xh.common.widget.PressEffectImageView
import com.xh.gqstu.R
import com.xh.gqstu.allquestions.view.impl.AllQuestionFragment
import com.xh.gqstu.collectedquestions.model.impl.CollectedWrongQuestionModel
import com.xh.gqstu.collectedquestions.presenter.CollectedWrongQuestionActivityPresenter
import com.xh.gqstu.collectedquestions.view.ICollectedWrongQuestionsActivityView
import com.xh.gqstu.historywrongquestions.view.impl.HistoryWrongQuestionActivity
import com.xh.gqstu.main.view.DialogHelp
import com.xh.gqstu.main.view.PhotoDragHelper
import com.xh.gqstu.main.view.condition.SelectionsCallback
import com.xh.gqstu.main.view.condition.SortManagerSelector
import com.xh.gqstu.main.view.condition.bean.SelectionsBean
import com.xh.gqstu.main.view.condition.bean.SortBean
import com.xh.gqstu.offline.bean.OfflineQuestionBean
import com.xh.gqstu.offline.model.OffLineModel
import com.xh.gqstu.offline.ui.OffLineQuestionListFragment
import com.xh.gqstu.offline.ui.OfflineRecognizeListActivity
import com.xh.gqstu.offline.util.PPAndCameraUtil
import com.xh.gqstu.offline.util.PPListenerImpl
import com.xh.photoplus.PPConfig
import com.xh.photoplus.PhotoPlus
import com.xh.xhcore.common.http.strategy.LogUtils

import java.util.concurrent.ConcurrentHashMap

class CollectedWrongQuestionActivity : BaseActivity(),
    ICollectedWrongQuestionsActivityView, View.OnClickListener {
    /**
     * Set by showCancel(true), cleared by showCancel(false), and invoked when tv_cancel is
     * clicked.
     */
    private var onCancelClickListener: OnCancelClickListener? = null
    /**
     * Fragment currently shown in fl_container; only generateFragment assigns it, so initFragment
     * must call that before showing it.
     */
    var currentFragment: Fragment? = null
    var knowledgeBean: KnowledgeBean? = null
    /**
     * Read from the KEY_SUBJECT_ID extra in initView, defaulting to 0; every model query and API
     * call here uses it.
     */
    var subjectId = 0
    /**
     * Mode values double as cacheFragment keys and as popup indexes: showChooseModeDialog adds its
     * options in the order all, online, offline, so positions 0, 1 and 2 map straight onto these
     * constants.
     */
    var TYPE_ALL = 0
        private set
    val TYPE_ONLINE = 1
    val TYPE_OFFLINE = 2
    /**
     * Set by initFragment, which replaces the requested mode with TYPE_ONLINE when offline
     * questions are disabled.
     */
    var modeType = 0
    var sortManagerSelector: SortManagerSelector? = null

    /**
     * Replaced as a whole by the selector's onFinish; updateSort and updateSortTextbook change its
     * count fields in place. The setter only wraps the assignment in method tracing.
     */
    var mSortBean = SortBean()
        set(value) {
            AppMethodBeat.i(5366)
            field = value
            AppMethodBeat.o(5366)
        }

    /**
     * Holds one fragment per mode, so switching back to a mode reuses the same instance and keeps
     * its state.
     */
    var cacheFragment: ConcurrentHashMap<Int, Fragment> = ConcurrentHashMap<Int, Fragment>()
        set(value) {
            AppMethodBeat.i(5387)
            field = value
            AppMethodBeat.o(5387)
        }

    override fun initPresenter(): CollectedWrongQuestionActivityPresenter? {
        AppMethodBeat.i(5392)
        val collectedWrongQuestionActivityPresenter = CollectedWrongQuestionActivityPresenter()
        AppMethodBeat.o(5392)
        return collectedWrongQuestionActivityPresenter
    }

    public override fun initView() {
        AppMethodBeat.i(5398)
        super.initView()
        //初始化subject
        subjectId = intent?.getIntExtra("KEY_SUBJECT_ID", 0) ?: 0
        // Id "-1" means the all-categories selection; updateSort checks for this id to fill in
        // totals across every category.
        mSortBean.id = "-1"
        mSortBean.categoryName = "全部"
        rightText.text = getString(R.string.history_wrong_questions)
        rightText.visibility = View.VISIBLE
        rightText.setOnClickListener {
            startHistoryWrongQuestionActivity()
           SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        leftImage.setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // The category icon and the cancel text share onClick; tv_cancel may be missing from the
        // layout, hence the nullable lookup.
        findViewById<ImageView>(R.id.iv_category_manager).setOnClickListener(this)
        findViewById<FontTextView?>(R.id.tv_cancel)?.setOnClickListener(this)
        // The title must be set after subjectId is read, because it looks up the subject name by
        // id.
        setMainTitle()
        initFilter(subjectId)
        // Uses the default mode 0 (TYPE_ALL), unless offline questions are disabled, in which case
        // initFragment switches to the online list.
        initFragment()
        // The photo button exists only for the customer flag or the offline-question flag;
        // otherwise it stays gone and checkState is never run.
        if (MmkvUtils.getCustomer() || MmkvUtils.isOfflineQuestion()){
            val photoDragHelper = PhotoDragHelper()
            // Dragging is handled by the helper; the lambda runs takePhoto when the button is
            // tapped.
            photoDragHelper.bindDragView(rootView.findViewById(R.id.fl_photo)) {
                takePhoto()
            }
            findViewById<FrameLayout>(R.id.fl_photo)?.visibility=View.VISIBLE
            checkState()
        }else{
            findViewById<FrameLayout>(R.id.fl_photo)?.visibility=View.GONE
        }
        AppMethodBeat.o(5398)
    }

    /**
     * Nothing happens unless the subscription check passes. A null photo count means photos are
     * restricted and 0 means today's count is used up; each case shows its hint dialog. Any other
     * count goes on to the presenter's getUserDegree.
     */
    private fun takePhoto(){
        AppMethodBeat.i(5403)
        val todayPhoto: Int? = UserDegreeManager.get().getTodayPhoto()
        if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowDialog(this as FragmentActivity)) {
            if (todayPhoto == null) {
                DialogHelp.showTakePhotoHintDialog(this, "诚拍分过低，已被限制线下拍照功能使用，请联系学校运营老师解禁。")
            } else if (todayPhoto == 0) {
                DialogHelp.showTakePhotoHintDialog(this, "今日次数已用完，合理规范使用线下录题功能可增加次数。")
            } else {
                (presenter as CollectedWrongQuestionActivityPresenter?)?.getUserDegree()
            }
        }
        AppMethodBeat.o(5403)
    }

    /**
     * Hides the history link in offline mode and always hides the cancel text; it runs after every
     * mode switch and when cancel mode ends.
     */
    private fun updateRightBtn() {
        AppMethodBeat.i(5408)
        rightText.visibility = if (modeType == TYPE_OFFLINE) View.GONE else View.VISIBLE
        findViewById<FontTextView?>(R.id.tv_cancel)?.visibility = View.GONE
        AppMethodBeat.o(5408)
    }

    /**
     * Builds the title as the subject name, followed by the category name in full-width
     * parentheses, or the name alone when the category is null or empty.
     */
    fun setMainTitle() {
        AppMethodBeat.i(5412)
        val bean = DictionaryHelper.querySubjectById(subjectId)
        val categoryName = if ((mSortBean.categoryName == null || mSortBean.categoryName.isEmpty())) "" else "（${mSortBean.categoryName}）"
        title = "${bean.name}${categoryName}"
        AppMethodBeat.o(5412)
    }

    private fun startHistoryWrongQuestionActivity() {
        AppMethodBeat.i(5416)
        val intent = Intent(context, HistoryWrongQuestionActivity::class.java)
        intent.putExtra("KEY_SUBJECT_ID", subjectId)
        startActivity(intent)
        AppMethodBeat.o(5416)
    }

    /**
     * Every cached fragment is hidden and then only the current one is shown, so exactly one mode
     * is visible. The isAdded check stops a reused fragment from being added twice.
     */
    private fun initFragment(mode:Int = 0) {
        AppMethodBeat.i(5420)
        modeType = mode
        if (!MmkvUtils.isOfflineQuestion()){
            //科目不支持线下录题,切换为线上错题
            modeType = TYPE_ONLINE
        }
        updateRightBtn()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Must run before the transaction is filled, so that currentFragment matches modeType and
        // a newly created fragment is already in the cache.
        generateFragment()
        cacheFragment.entries.forEach {
            it.value?.let { fragment -> fragmentTransaction.hide(fragment) }
        }
        if (currentFragment != null && !currentFragment!!.isAdded) {
            fragmentTransaction.add(R.id.fl_container, currentFragment!!)
        }
        fragmentTransaction.show(currentFragment!!)
        fragmentTransaction.commit()
        AppMethodBeat.o(5420)
    }

    private  fun generateFragment() {
        AppMethodBeat.i(5432)
        // let returns Unit, which is non-null, so the run block executes only on a cache miss.
        cacheFragment[modeType]?.let {
            currentFragment = it
        }?: kotlin.run {
            currentFragment = when (modeType) {
                TYPE_ALL -> AllQuestionFragment()
                TYPE_ONLINE -> CollectedWrongQuestionFragment()
                else -> OffLineQuestionListFragment()
            }
            // Copies the activity extras, including KEY_SUBJECT_ID, into the new fragment's
            // arguments.
            currentFragment!!.arguments = intent.getExtras() // 重新传递当前intent里面的extra到fragment的arguments里面
            cacheFragment[modeType] = currentFragment!!
        }
        AppMethodBeat.o(5432)
    }

    /**
     * 学科页面筛选
     */
    private fun initFilter(subjectId: Int) {
        AppMethodBeat.i(5436)
        sortManagerSelector = SortManagerSelector(subjectId, this, findViewById<LinearLayout>(R.id.layout_drawer_content), object : SelectionsCallback<SortBean>(){
            override fun onSaveBeforeFinish(selectionsBean: SortBean) {

            }

            override fun onLoading(isLoading: Boolean) {
            }

            // Stores the chosen sort, retitles the screen and asks each attached ISortManager
            // fragment to reload. Hidden cached fragments are still in the fragments list, so they
            // refresh as well.
            override fun onFinish(selectionsBean: SortBean) {
                AppMethodBeat.i(4922)
                mSortBean = selectionsBean
                setMainTitle()
                val fragments = supportFragmentManager.fragments
                for (fragment in fragments) {
                    if (fragment is ISortManager) {
                        fragment .refreshDataListBySort()
                    }
                }
                AppMethodBeat.o(4922)
            }

            override fun onCancel() {

            }

        })
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        AppMethodBeat.o(5436)
    }

    /**
     * The category icon opens the drawer only when no attached ISortManager fragment returns true
     * from isOpenOfRight; the cancel text forwards to the listener set by showCancel.
     */
    override fun onClick(v: View?) {
        AppMethodBeat.i(5442)
        when(v?.id){
            R.id.iv_category_manager ->{
                var isOpenRight = false
                val fragments = supportFragmentManager.fragments
                fragments?.forEach {
                    if(it is ISortManager){
                        if (it.isOpenOfRight()){
                            isOpenRight = true
                        }
                    }
                }
                if(!isOpenRight){
                    findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
                }
            }
            R.id.tv_cancel -> {
                onCancelClickListener?.onCancelClick()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
        AppMethodBeat.o(5442)
    }
    /**
     * Counts are fetched again each time the activity resumes: textbook sorting uses the catalog
     * API and any other sort uses the category list.
     */
    override fun onResume() {
        AppMethodBeat.i(5447)
        super.onResume()
        if (mSortBean.tabSortType == TabSortEnum.TAB_SORT_TEXTBOOK) {
            updateTextbookCatalogList()
        }else{
            updateCategoryList()
        }
        AppMethodBeat.o(5447)
    }

    /**
     * Runs asynchronously; on error the failure is only logged and the existing counts in
     * mSortBean stay as they were.
     */
    fun updateCategoryList(){
        AppMethodBeat.i(5452)
        HomeApiImpl.getHomeApi().getCategoryList(subjectId, 0, object :
            AbstractOnApiListener<List<CollectCategoryBean>?>() {
            override fun onSuccess(dataList: List<CollectCategoryBean>?) {
                AppMethodBeat.i(4928)
                updateSort(dataList)
                AppMethodBeat.o(4928)
            }

            override fun onError(fail: RequestFailBean?) {
                AppMethodBeat.i(4935)
                LogUtils.d(fail?.businessErrorMsg.toString())
                AppMethodBeat.o(4935)
            }
        })
        AppMethodBeat.o(5452)
    }

    /**
     * Lets a fragment swap the history link for a cancel action. Hiding it restores the normal
     * buttons through updateRightBtn and drops the listener.
     */
    fun showCancel(show: Boolean, listener: OnCancelClickListener) {
        AppMethodBeat.i(5458)
        if (show) {
            rightText?.visibility =  View.GONE
            findViewById<FontTextView?>(R.id.tv_cancel)?.visibility = View.VISIBLE
            onCancelClickListener = listener
        } else {
            updateRightBtn()
            onCancelClickListener = null
        }
        AppMethodBeat.o(5458)
    }

    fun showPhoto(show: Boolean) {
        AppMethodBeat.i(5466)
        findViewById<FrameLayout?>(R.id.fl_photo)?.visibility =  if (show) View.VISIBLE else View.GONE
        AppMethodBeat.o(5466)
    }

    interface OnCancelClickListener{
        fun onCancelClick()
    }

    /**
     * Uses the grade and textbook ids stored in mSortBean, so it applies only while the sort is
     * textbook-based, which is how onResume calls it.
     */
    fun updateTextbookCatalogList(){
        AppMethodBeat.i(5471)
        ClassPracticeApiImpl.getTextbookCatalogList(subjectId, mSortBean.gradeId, mSortBean.textbookId, object : AbstractOnApiListener<TextbookCatalogListResp?>() {
            override fun onSuccess(data: TextbookCatalogListResp?) {
                AppMethodBeat.i(4907)
                updateSortTextbook(data?.catalogCoachDto)
                AppMethodBeat.o(4907)
            }

            override fun onError(fail: RequestFailBean?) {
                AppMethodBeat.i(4912)
                LogUtils.d(fail?.businessErrorMsg.toString())
                AppMethodBeat.o(4912)
            }
        })
        AppMethodBeat.o(5471)
    }

    /**
     * Copies the counts from the catalog entry whose catalogId equals the selected id. When none
     * matches, the old counts remain; there is no all-categories total here, unlike in updateSort.
     */
    private fun updateSortTextbook(dataList: List<CatalogLevelChildBean>?) {
        AppMethodBeat.i(5477)
        dataList?.forEach {
            if (mSortBean.id == it.catalogId){
                mSortBean.offLineQuestionCount = it.offlineQuestionCount
                mSortBean.onLineQuestionCount = it.onlineQuestionCount
            }
        }
        supportFragmentManager.fragments?.let {
            for (fragment in it) {
                if (fragment is ISortManager) {
                    fragment.updateTitle()
                }
            }
        }
        AppMethodBeat.o(5477)
    }

    /**
     * questionCount includes offline questions, so the online count is the difference. Example:
     * categories A (10 questions, 3 offline) and B (5, 1) with A selected give offline 3 and
     * online 7; with "-1" selected the totals give offline 4 and online 15 - 4 = 11.
     */
    private fun updateSort(dataList: List<CollectCategoryBean>?) {
        AppMethodBeat.i(5484)
        var total = 0
        var offlineWrongsTotal = 0
        dataList?.forEach {
            total += it.questionCount
            offlineWrongsTotal += it.offlineWrongCount

            if (mSortBean.id == it.id){
                mSortBean.offLineQuestionCount = it.offlineWrongCount
                mSortBean.onLineQuestionCount = it.questionCount - it.offlineWrongCount
            }
        }
        if(mSortBean.id == "-1"){ //全部错题
            mSortBean.offLineQuestionCount = offlineWrongsTotal
            mSortBean.onLineQuestionCount = total - offlineWrongsTotal
        }
        // Fragments read the updated counts from mSortBean when they rebuild their titles.
        supportFragmentManager.fragments?.let {
            for (fragment in it) {
                if (fragment is ISortManager) {
                    fragment.updateTitle()
                }
            }
        }
        AppMethodBeat.o(5484)
    }

    /**
     * Queries the local model synchronously on each call, using the selected id and the sort type.
     */
    override fun getOnlineQuestionCount(): Int {
        AppMethodBeat.i(5505)
        val questionNum = CollectedWrongQuestionModel(this.subjectId).queryNumber(mSortBean.id, mSortBean.tabSortType)
        AppMethodBeat.o(5505)
        return questionNum
    }

    override fun getOfflineQuestionCount(): Int {
        AppMethodBeat.i(5511)
        val offLineQuestionNum = OffLineModel(this.subjectId).queryNumber(mSortBean.id, mSortBean.tabSortType)
        AppMethodBeat.o(5511)
        return offLineQuestionNum;
    }

    /**
     * Does nothing if the activity is finishing. Once camera permission is granted, it opens the
     * camera; captured results go to OfflineRecognizeListActivity as OfflineQuestionBean entries.
     */
    override fun toTakePhoto() {
        AppMethodBeat.i(5514)
        if (isFinishing) {
            AppMethodBeat.o(5514)
            return
        }
        PermissionHelper.checkCameraPermission(this@CollectedWrongQuestionActivity, object : PermissionHelper.IPermissionCallBack {
            override fun onGranted() {
                AppMethodBeat.i(4945)
                PhotoPlus.openCamera(this@CollectedWrongQuestionActivity, PPConfig(
                    PPAndCameraUtil.PP_FUN_LIST,
                    listener = object : PPListenerImpl() {
                        override fun onComplete(path: String?, tagId: Any?) {
                            AppMethodBeat.i(4951)
                            // A null path opens nothing, but it is still logged.
                            path?.let {
                                this@CollectedWrongQuestionActivity.startActivity(Intent(this@CollectedWrongQuestionActivity, OfflineRecognizeListActivity::class.java).putParcelableArrayListExtra(
                                    OfflineRecognizeListActivity.PATH_LIST,
                                    arrayListOf(OfflineQuestionBean(path))
                                ))
                            }
                            LogUtils.d("toTakePhoto", "imgLocalPath$path extra$tagId")
                            AppMethodBeat.o(4951)
                        }

                        // The recognizer may cut one photo into several images; each path becomes
                        // its own bean in a single list.
                        override fun onRecognizeCutComplete(pathList: List<String>, tagId: Any?) {
                            AppMethodBeat.i(4960)
                            this@CollectedWrongQuestionActivity.startActivity(Intent(this@CollectedWrongQuestionActivity, OfflineRecognizeListActivity::class.java).putParcelableArrayListExtra(
                                OfflineRecognizeListActivity.PATH_LIST,
                                arrayListOf<OfflineQuestionBean>().apply {
                                    this.addAll(pathList.map { OfflineQuestionBean(it) })
                                }))
                            AppMethodBeat.o(4960)
                        }
                    }, sceneDes = "错题本列表页打开拍题组件"))
                AppMethodBeat.o(4945)
            }
        })
        AppMethodBeat.o(5514)
    }

    /**
     * Updates the remaining-photo badge. If the take-photo icon is missing or not visible, the
     * badge is hidden and the method returns.
     */
    private fun checkState() {
        AppMethodBeat.i(5526)
        val ivTakePhoto: PressEffectImageView? =findViewById<PressEffectImageView?>(R.id.iv_take_photo)
        if (ivTakePhoto == null || ivTakePhoto.visibility != View.VISIBLE) {
            val txtNum: FontAdjustTextView? =findViewById<FontAdjustTextView?>(R.id.txt_num)
            txtNum?.visibility = View.GONE
            AppMethodBeat.o(5526)
            return
        }
        val currentDegree = UserDegreeManager.get().getTodayPhoto()
        // A null count means photos are restricted, so the icon is deselected and the badge
        // hidden.
        if (currentDegree == null) {
            val ivTakePhoto = findViewById<PressEffectImageView?>(R.id.iv_take_photo)
            ivTakePhoto?.setSelected(false)
            val txtNum = findViewById<FontAdjustTextView?>(R.id.txt_num)
            txtNum?.visibility = View.GONE
        } else {
            val subjectIdList = MmkvUtils.getSubjectIdList()
            // The badge is updated only when the subject list is non-empty. Negative counts are
            // shown as 0, so -2 becomes "0次".
            if (subjectIdList != null && subjectIdList.isNotEmpty()) {
                val ivTakePhoto = findViewById<PressEffectImageView?>(R.id.iv_take_photo)
                ivTakePhoto?.setSelected(true)
                val degree = MmkvUtils.getSubjectIdList()
                val txtNum = findViewById<FontAdjustTextView?>(R.id.txt_num)
                txtNum?.setVisibility(View.VISIBLE)
                val s: String =
                    (if (currentDegree >= 0) currentDegree else 0).toString() + "次"
                val num = findViewById<FontAdjustTextView?>(R.id.txt_num)
                num?.setText(s)
            }
        }
        // The customer flag hides the badge whatever the branches above did.
        if (MmkvUtils.getCustomer()) {
            val textView: FontAdjustTextView? =findViewById<FontAdjustTextView?>(R.id.txt_num)
            textView?.visibility = View.GONE
        }
        AppMethodBeat.o(5526)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_collected_wrong_question
    }

    /**
     * Implemented by the mode fragments so the activity can ask about their panel state, trigger a
     * reload after a sort change and refresh titles after counts change.
     */
    interface ISortManager {
        fun isOpenOfRight(): Boolean
        fun refreshDataListBySort()
        fun updateTitle()
    }

    companion object {
        /**
         * Returns the selector only when the given activity is this class, and null for any other
         * activity.
         */
        fun getSortManagerSelector(activity: Activity):SortManagerSelector?{
            AppMethodBeat.i(4943)
            if(activity is CollectedWrongQuestionActivity){
                val sortManagerSelector = activity.sortManagerSelector
                AppMethodBeat.o(4943)
                return sortManagerSelector
            }
            AppMethodBeat.o(4943)
            return null
        }
    }

    /**
     * Shows a popup with three options, each showing a count: all, online, offline, in that order.
     * position marks the current option. When a knowledge tag code is set, counts come from the
     * knowledge query; otherwise they come from the id and sort type, or from a cached fragment's
     * own selections.
     */
    fun showChooseModeDialog(view: View, position: Int = TYPE_ALL) {
        AppMethodBeat.i(5497)
        view.isSelected = true
        val window = OptionsPopupWindow()
        window.setBackgroundColor(ResourceUtils.getColor(this.resources, R.color.color_333333))
        val mListSet: MutableList<String> = ArrayList<String>()

        val collectedWrongQuestionModel = CollectedWrongQuestionModel(subjectId)
        val offLineModel = OffLineModel(subjectId)

        // Once the online fragment exists, its own selections feed the online count. The all count
        // still comes from the cached all-questions fragment, or is 0 if that fragment was never
        // created.
        if(cacheFragment.get(TYPE_ONLINE)!=null){
            var mSelectionsBean = (cacheFragment.get(TYPE_ONLINE) as CollectedWrongQuestionFragment).selectionsBean
            if(mSortBean.tagCode.isNotEmpty()){
                mListSet.add("全部错题（${collectedWrongQuestionModel.queryCollectQuestionsByKnowledges(mSelectionsBean)?.size ?: 0}）")
            }else{
                mListSet.add("全部错题（${if(cacheFragment.get(TYPE_ALL)!=null) (cacheFragment.get(TYPE_ALL) as AllQuestionFragment).getQuestionCount() else 0}）")
            }
            if(mSortBean.tagCode.isNotEmpty()){
                mListSet.add("线上错题（${collectedWrongQuestionModel.queryCollectQuestionsByKnowledges(mSelectionsBean)?.size ?: 0}）")
            }else{
                if(mSelectionsBean!=null){
                    mListSet.add("线上错题（${collectedWrongQuestionModel.queryNumber(mSortBean.id,mSelectionsBean)}）")
                }else{
                    mListSet.add("线上错题（${collectedWrongQuestionModel.queryNumber(mSortBean.id,mSortBean.tabSortType)}）")
                }
            }
        }else{
            // With no online fragment yet, a SelectionsBean is built from the subject and
            // mSortBean, and the all and online options both use the same knowledge query result.
            if(mSortBean.tagCode.isNotEmpty()){
                var mSelectionsBean = SelectionsBean().apply {
                    subjectId = this@CollectedWrongQuestionActivity.subjectId
                    sortBean = mSortBean
                }
                mListSet.add("全部错题（${collectedWrongQuestionModel.queryCollectQuestionsByKnowledges(mSelectionsBean)?.size ?: 0}）")
                mListSet.add("线上错题（${collectedWrongQuestionModel.queryCollectQuestionsByKnowledges(mSelectionsBean)?.size ?: 0}）")
            }else{
                mListSet.add("全部错题（${if(cacheFragment.get(TYPE_ALL)!=null) (cacheFragment.get(TYPE_ALL) as AllQuestionFragment).getQuestionCount() else 0}）")
                mListSet.add("线上错题（${collectedWrongQuestionModel.queryNumber(mSortBean.id, mSortBean.tabSortType)}）")
            }
        }

        // The offline fragment's selections are used when it exists and has them; otherwise the
        // count uses the id and sort type.
        if(cacheFragment.get(TYPE_OFFLINE)!=null){
            var mOffLineSelectionsBean = (cacheFragment.get(TYPE_OFFLINE) as OffLineQuestionListFragment).getSelectionsBean()
            if(mOffLineSelectionsBean!=null){
                mListSet.add("线下错题（${offLineModel.queryNumber(mSortBean.id,mOffLineSelectionsBean)}）")

            }else{
                mListSet.add("线下错题（${offLineModel.queryNumber(mSortBean.id, mSortBean.tabSortType)}）")

            }
        }else{
            mListSet.add("线下错题（${offLineModel.queryNumber(mSortBean.id, mSortBean.tabSortType)}）")

        }

        window.init(context, mListSet, position)
        val colorId = ResourceUtils.getColor(this.context.resources, R.color.color_white)
        window.setCheckStatusColors(intArrayOf(colorId, colorId))
        // Places the popup relative to the anchor view, shifted inward from its right edge and up
        // by about half its height.
        window.showAsDropDown(view, view.width - 30, -(view.height / 2) + 10)
        // The clicked position goes straight into initFragment as the mode, which relies on the
        // option order matching the TYPE constants.
        window.setOnItemClickListener { position ->
            AppMethodBeat.i(4925)
            window.dismiss()
            initFragment(position)
            // commit() is asynchronous, so titles are refreshed after a 100 ms delay, once the
            // switched fragment has been shown.
            Handler().postDelayed({
                supportFragmentManager.fragments?.let {
                    for (fragment in it) {
                        if (fragment is ISortManager) {
                            fragment.updateTitle()
                        }
                    }
                }
            },100)
            AppMethodBeat.o(4925)
        }
        // Clears the anchor's selected state that was set when the popup opened.
        window.setOnDismissListener {
            AppMethodBeat.i(5557)
            view.isSelected = false
            AppMethodBeat.o(5557)
        }
        AppMethodBeat.o(5497)
    }

}
