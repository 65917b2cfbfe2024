/*
 * Shows a student's home screen: a two-column grid of per-subject counts, review-plan figures,
 * profile details and floating photo buttons, with the grid filled through a refreshable list
 * whose loading is delegated to HomePresenter. The presenter reports back through updateData,
 * updateReviewData and toTakePhoto, and this fragment writes results both into its own views and
 * into views supplied by the host activity when that activity is an IOperate. Every onResume
 * starts a refresh and also forwards the lifecycle call to the presenter. Event-bus messages can
 * re-check the daily photo count or force a full refresh that also reloads user info.
 */
package com.xh.gqstu.main.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chu.adapter.IListAdapter
import com.xh.android.refresh.BaseRefreshRecyclerListFragment
import com.xh.android.utils.PermissionHelper
import com.xh.android.utils.ToastUtils
import com.xh.android.view.FontAdjustTextView
import com.xh.common.bean.EventMsg
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.manager.UserDegreeManager
import com.xh.common.manager.UserManager
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.response.StudentStatisticsResponse
import com.xh.common.networkapi.response.SubjectCountDto
import com.xh.common.utils.PicUtils
import com.xh.common.utils.StatusBarUtil
import com.xh.common.utils.SubscribeStatusUtil
import com.xh.common.widget.PressEffectImageView
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.main.adapter.HomeSubjectAdapter
import com.xh.gqstu.main.bean.RefreshSubject
import com.xh.gqstu.main.presenter.HomePresenter
import com.xh.gqstu.main.view.DialogHelp
import com.xh.gqstu.main.view.GridItemDecoration
import com.xh.gqstu.main.view.HomeEmptyView
import com.xh.gqstu.main.view.PhotoDragHelper
import com.xh.gqstu.main.view.SemesterDialogFragment
import com.xh.gqstu.offline.bean.OfflineQuestionBean
import com.xh.gqstu.offline.ui.OfflineRecognizeListActivity
import com.xh.gqstu.offline.ui.SearchQuestionActivity
import com.xh.gqstu.offline.util.PPAndCameraUtil
import com.xh.gqstu.offline.util.PPListenerImpl
import com.xh.gqstu.review.ui.ReviewDetailActivity
import com.xh.gqstu.review.ui.ReviewPlanIntroduceActivity
import com.xh.gqstu.review.ui.ReviewPlanListActivity
import com.xh.gqstu.review.viewmodel.ReviewPlanListViewModel
import com.xh.gqstu.statistic.ui.StuSituationStatisticsActivity
import com.xh.photoplus.PPConfig
import com.xh.photoplus.PhotoPlus
import com.xh.wronganswer.home.IOpen
import com.xh.xhcore.common.http.strategy.LogUtils
import com.xh.xhcore.common.util.DensityUtil
import com.zalnerex.provider.utils.CPVDAvatar
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Subject items are SubjectCountDto rows, and the presenter drives both list loading and the
 * photo, review and user-info calls.
 */
class HomeFragment : BaseRefreshRecyclerListFragment<HomePresenter,SubjectCountDto>() , IHomeView {

    /**
     * Created in createAdapter and used again in initListener for item clicks, so initListener
     * relies on createAdapter having run first.
     */
    private lateinit var homeSubjectAdapter: HomeSubjectAdapter

    /**
     * Read from MmkvUtils in initView; when true, updateData always shows the photo button and
     * always hides the remaining-count text.
     */
    private var isCustomer = false

    // 判断是否请求了用户信息
    private var getUserInfo = false

    private var dialog: SemesterDialogFragment? = null

    override fun layoutId(): Int = R.layout.activity_main_home

    override fun createAdapter(): IListAdapter<SubjectCountDto> {
        homeSubjectAdapter = HomeSubjectAdapter(context)
        return homeSubjectAdapter
    }

    override fun initPresenter(): HomePresenter {
        return HomePresenter()
    }


    /**
     * Two columns, vertical; updateData assigns it to the list again before each refreshComplete.
     */
    private val gridLayoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)

    /**
     * Auto pull-down refresh is switched off here, so loading starts from refreshBegin in onResume
     * or from a manual pull.
     */
    override fun initView() {
        super.initView()
        isCustomer = MmkvUtils.getCustomer()
        activity?.apply {
            StatusBarUtil.setGradientColor(this, rootView.findViewById<ConstraintLayout>(R.id.ll_toolbar))
            StatusBarUtil.setDarkMode(this)
        }

        setUserInfo()
        handleClassPractice()
        refreshController.setEmptyView(HomeEmptyView(context))
        refreshController.isAutoPullDownRefresh = false
        refreshController.contentView.layoutManager = gridLayoutManager
        // Spacing is 24dp converted to pixels for the current screen density, and is applied
        // across the 2 grid columns.
        refreshController.contentView.addItemDecoration(GridItemDecoration(2, DensityUtil.dp2px(24f), false))

        refreshController.contentView.setHasFixedSize(true)
    }

    override fun initListener() {
        super.initListener()
        setOnRefreshListener {
            // User info is requested only when the refresh type is 0; any other type reloads just
            // the list data.
            getUserInfo = refreshController.refreshType == 0
            presenter?.onRefresh(getUserInfo)
        }

        // Child-view clicks carry a type code; only type 1 (wrong-answer book) is handled, and a
        // position with no item is ignored.
        homeSubjectAdapter.setOnItemChildViewClickListener { _, position, type, _ ->
            val item = homeSubjectAdapter.getItem(position) ?: return@setOnItemChildViewClickListener
            // 1 打开错题本
            if (type == 1) {
                activity?.run {
                    presenter.turnWrongBookPage(this, item)
                }
            }
        }

        rootView?.findViewById<ImageView>(R.id.iv_top).shakeClickNoMsg {
            startActivity(Intent(requireContext(), StuSituationStatisticsActivity::class.java))
        }

        // Entry for the offline photo button: subscription is checked first, then today's
        // remaining photo count from UserDegreeManager. A null count means photo use is blocked, 0
        // means today's count is used up, and any other value asks the presenter for the user
        // degree.
        val photoM: () -> Unit = {
            activity?.apply {
                if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowDialog(this)) {
                    val todayPhoto = UserDegreeManager.get().todayPhoto
                    if (todayPhoto == null) { // 历史诚拍分过低，禁止使用
                        DialogHelp.showTakePhotoHintDialog(context, "诚拍分过低，已被限制线下拍照功能使用，请联系学校运营老师解禁。")
                    } else if (todayPhoto == 0) { // 今日拍照用完
                        DialogHelp.showTakePhotoHintDialog(context, "今日次数已用完，合理规范使用线下录题功能可增加次数。")
                    } else {
                        presenter?.getUserDegree()
                    }
                }
            }

        }
        // Second floating button: it only needs an active subscription and skips the daily-count
        // checks, calling getUserDegree with true.
        val photoM2: () -> Unit = {
            activity?.apply {
                if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowDialog(this)) {
                    presenter?.getUserDegree(true)
                }
            }

        }

        // Both drag targets must exist in the layout, because the !! throws a NullPointerException
        // when findViewById returns null.
        PhotoDragHelper().bindDragView(rootView?.findViewById<FrameLayout>(R.id.fl_photo)!!, photoM)
        PhotoDragHelper().bindDragView(rootView?.findViewById<FrameLayout>(R.id.fl_photo2)!!, photoM2)

        rootView?.findViewById<ImageView>(R.id.ivHeadBar)?.apply {
            shakeClickNoMsg {
                // The avatar opens the host's panel only when the activity implements IOpen; with
                // any other host, tapping it does nothing.
                if (activity is IOpen) {
                    (activity as IOpen).open()
                }
            }
        }

        rootView?.findViewById<ImageView>(R.id.iv_class_practice)?.shakeClickNoMsg {
            context?.run {
                AppRouter.nextClassPractice(this)
            }
        }

        rootView?.findViewById<ImageView>(R.id.iv_introduce)?.apply {
            shakeClickNoMsg {
                startActivity(Intent(activity, ReviewPlanIntroduceActivity::class.java))
            }
        }

        rootView?.findViewById<ImageView>(R.id.iv_review_list).shakeClickNoMsg {
            startActivity(Intent(activity, ReviewPlanListActivity::class.java))
        }

        rootView?.findViewById<Button>(R.id.btn_review)?.shakeClickNoMsg {
            var intent = Intent(context, ReviewDetailActivity::class.java)
            // The current time in milliseconds is sent along as the review-detail time.
            intent.putExtra(ReviewDetailActivity.REVIEW_DETAIL_TIME, System.currentTimeMillis())
            startActivity(intent)
        }
    }

    /**
     * Shows the class-practice entry only when the stored config flag is true; otherwise it is
     * GONE and takes no space.
     */
    private fun handleClassPractice() {
        val classPracticeConfig = MmkvUtils.getClassPracticeConfig()
        rootView.findViewById<ImageView>(R.id.iv_class_practice)?.visibility =
            if (classPracticeConfig) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Each return to the screen reloads data, because initView disables automatic pull-down
        // refresh.
        refreshBegin(1)
        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    @SuppressLint("SetTextI18n")
    override fun updateData(data: StudentStatisticsResponse?) {
        val list = data?.subjectCountDtoList ?: arrayListOf()
        if (isCustomer || (list.isNotEmpty() && MmkvUtils.isOfflineQuestion())) {
            rootView?.findViewById<PressEffectImageView>(R.id.iv_take_photo)?.visibility = View.VISIBLE
            (activity as? IOperate)?.openDegree()
            checkState()
        } else {
            rootView?.findViewById<FontAdjustTextView>(R.id.txt_num)?.visibility = View.GONE
            (activity as? IOperate)?.openDegree(false)
        }
        // Runs after the branch above, so for customers it overrides the count that checkState may
        // have just made visible.
        if(isCustomer){
            rootView?.findViewById<FontAdjustTextView>(R.id.txt_num)?.visibility = View.GONE
        }

        rootView?.findViewById<FrameLayout>(R.id.fl_photo2)?.visibility = if (MmkvUtils.getRecognizeSearch()) View.VISIBLE else View.GONE
        refreshController.contentView.layoutManager = gridLayoutManager
        // The raw list is passed, not the non-null copy, so a null response reaches
        // refreshComplete as null.
        refreshController.refreshComplete(data?.subjectCountDtoList)
    }

    /**
     * Camera permission is requested first, and nothing opens unless it is granted. isSearch
     * chooses between the offline question-capture camera and the clip-only camera for photo
     * search.
     */
    override fun toTakePhoto(isSearch: Boolean) {
        activity?.let {
            PermissionHelper.checkCameraPermission(it, object : PermissionHelper.IPermissionCallBack {
                override fun onGranted() {
                    if (!isSearch) {
                        PhotoPlus.openCamera(
                            requireContext(), PPConfig(
                                PPAndCameraUtil.PP_FUN_LIST,
                                listener = object : PPListenerImpl() {
                                    // A null path opens nothing; a real path opens the recognize
                                    // list with exactly one question built from that image.
                                    override fun onComplete(imgLocalPath: String?, extra: Any?) {
                                        imgLocalPath?.run {
                                            requireActivity().startActivity(Intent(requireContext(), OfflineRecognizeListActivity::class.java)
                                                .putParcelableArrayListExtra(OfflineRecognizeListActivity.PATH_LIST, arrayListOf(OfflineQuestionBean(imgLocalPath))))
                                        }

                                        LogUtils.d("toTakePhoto", "imgLocalPath$imgLocalPath extra" + extra)
                                    }

                                    // Every cut image path becomes its own OfflineQuestionBean, in
                                    // order, so one photo can yield several questions.
                                    override fun onRecognizeCutComplete(cutList: List<String>, extra: Any?) {
                                        requireActivity().startActivity(Intent(requireContext(), OfflineRecognizeListActivity::class.java)
                                            .putParcelableArrayListExtra(OfflineRecognizeListActivity.PATH_LIST, ArrayList(cutList.map { OfflineQuestionBean(it) })))
                                    }
                                }, sceneDes = "错题本主页打开拍题组件"
                            )
                        )
                    } else {
                        // Search is gated again by a server control value; only an explicit true
                        // opens the camera, so null and false both show the "feature restricted"
                        // toast.
                        presenter.getSearchControl { systemVipEnable ->
                            if (systemVipEnable == true) {
                                PhotoPlus.openCameraOnlyClip(requireContext(), listener = object : PPListenerImpl() {
                                    override fun onComplete(imgLocalPath: String?, extra: Any?) {
                                        // The image path is forwarded to the search screen as is,
                                        // including when it is null.
                                        super.onComplete(imgLocalPath, extra)
                                        requireActivity().startActivity(Intent(requireContext(), SearchQuestionActivity::class.java)
                                            .putExtra(SearchQuestionActivity.PATH, imgLocalPath))
                                    }
                                }, source = "错题本主页打开拍照搜题")
                            } else {
                                ToastUtils.showShort("功能管控中，暂不开放")
                            }
                        }
                    }
                }
            })

        }
    }

    @SuppressLint("SetTextI18n")
    override fun updateReviewData(waitReview: Int, reviewed: Int, addCount: Int, type: Int, btnEnable: Boolean) {
        rootView?.findViewById<TextView>(R.id.tv_newly_add)?.text = "$addCount"
        rootView?.findViewById<TextView>(R.id.tv_wait_reviewed)?.text = "$waitReview"
        rootView?.findViewById<TextView>(R.id.tv_had_reviewed)?.text = "$reviewed"
        rootView?.findViewById<Button>(R.id.btn_review)?.isEnabled = btnEnable
        rootView?.findViewById<Button>(R.id.btn_review)?.text = ReviewPlanListViewModel.map[type]
    }

    @SuppressLint("SetTextI18n")
    private fun setUserInfo() {
        val userInfo = presenter.getUserInfo()
        val userName: String?
        val userId: Long
        if (userInfo != null) {
            userName = userInfo.studentName
            userId = userInfo.studentId
            // With a class name the school line reads school｜class; with an empty or null class
            // name it shows only the school name.
            val showIn = if (TextUtils.isEmpty(userInfo.className)) userInfo.schoolName.toString() else userInfo.schoolName + "｜" + userInfo.className

            (activity as? IOperate)?.run {
                this.getSchoolView().text = showIn
                this.getDegreeView().also {
                    it.text = UserDegreeManager.get().getDegreeName(userInfo.sincerityDegree)
                    // Degree levels 1 to 5 each get their own color, and any other value reuses
                    // the level-1 color.
                    when (userInfo.sincerityDegree) {
                        1 -> it.setTextColor(Color.parseColor("#ED4239"))
                        2 -> it.setTextColor(Color.parseColor("#E37139"))
                        3 -> it.setTextColor(Color.parseColor("#D99D29"))
                        4 -> it.setTextColor(Color.parseColor("#3994E3"))
                        5 -> it.setTextColor(Color.parseColor("#16A97B"))
                        else -> it.setTextColor(Color.parseColor("#ED4239"))
                    }
                }
            }

        } else {
            userName = UserManager.getInstance().userName
            userId = UserManager.getInstance().longUserId
            val schoolName = UserManager.getInstance().schoolName
            (activity as? IOperate)?.getSchoolView()?.text = schoolName
        }

        rootView?.findViewById<FontAdjustTextView>(R.id.txt_name)?.text = userName

        // The same avatar path, name and id are applied to the fragment's head icon and to the
        // host activity's head view, so both stay in sync.
        val avatarPath = CPVDAvatar.getAvatarPath(context)
        rootView?.findViewById<ImageView>(R.id.ivHeadBar)?.apply {
            PicUtils.setImageAvatar(this, avatarPath, userName, userId)
        }

        (activity as? IOperate)?.run {
            this.getNameView().text = userName
            PicUtils.setImageAvatar(getHeadView(), avatarPath, userName, userId)
        }

    }

    /**
     * A null todayPhoto leaves the photo button unselected and hides the count; any number selects
     * it and shows the count, for example 3 becomes "3次".
     */
    private fun checkState() {
        UserDegreeManager.get().todayPhoto.also {
            if (it == null) {
                rootView?.findViewById<PressEffectImageView>(R.id.iv_take_photo)?.isSelected = false
                rootView?.findViewById<FontAdjustTextView>(R.id.txt_num)?.visibility = View.GONE
            } else {
                rootView?.findViewById<PressEffectImageView>(R.id.iv_take_photo)?.isSelected = true
                rootView?.findViewById<FontAdjustTextView>(R.id.txt_num)?.visibility = View.VISIBLE
                rootView?.findViewById<FontAdjustTextView>(R.id.txt_num)?.text = "${it}次"
            }
        }

        (activity as? IOperate)?.run {
            // The degree here comes from selfDegree, while setUserInfo uses the student's
            // sincerityDegree; both use the same 1 to 5 color scale.
            this.getDegreeView().also {
                it.text = UserDegreeManager.get().getDegreeName(UserDegreeManager.get().selfDegree)
                when (UserDegreeManager.get().selfDegree) {
                    1 -> it.setTextColor(Color.parseColor("#ED4239"))
                    2 -> it.setTextColor(Color.parseColor("#E37139"))
                    3 -> it.setTextColor(Color.parseColor("#D99D29"))
                    4 -> it.setTextColor(Color.parseColor("#3994E3"))
                    5 -> it.setTextColor(Color.parseColor("#16A97B"))
                    else -> it.setTextColor(Color.parseColor("#ED4239"))
                }
            }
        }
    }

    override fun isRegisterEventBus() = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(eventMsg: EventMsg) {
        // Offline-question events re-check the photo count only while the photo button is visible,
        // so hidden buttons are not updated.
        when (eventMsg.action) {
            "EVENT_OFFLINE_QUESTION" -> {
                if (rootView?.findViewById<PressEffectImageView>(R.id.iv_take_photo)?.visibility == View.VISIBLE) {
                    checkState()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: RefreshSubject) {
        // Always passes true, so this refresh reloads user info along with the subject list.
        presenter?.onRefresh(true)
    }

}
