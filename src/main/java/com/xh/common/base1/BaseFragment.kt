package com.xh.common.base1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Fragment made from [layoutId] with a presenter bound to it. A pager that shows one fragment at a
 * time tells it when it is shown or left (dispatchFragmentResume / dispatchFragmentPause); the
 * first showing runs [onFragmentFirstVisible], for loading on demand.
 */
abstract class BaseFragment : Fragment() {
    var presenter: IBaseRxPresenter? = null
        private set
    lateinit var mRootView: View
        private set
    private var viewReady = false
    private var pendingVisible = false
    private var visible = false
    private var firstVisible = true

    abstract fun layoutId(): Int

    abstract fun initPresenter(): IBaseRxPresenter?

    open fun getBundleData() {}

    open fun initView() {}

    open fun onFragmentFirstVisible() {}

    open fun onFragmentVisibleChange(isVisible: Boolean) {}

    open fun onFragmentResume() {}

    open fun onFragmentPause() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getBundleData()
        presenter = initPresenter()
        presenter?.setView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(layoutId(), container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        viewReady = true
        if (pendingVisible) {
            dispatchFragmentResume()
        }
    }

    override fun onDestroyView() {
        viewReady = false
        visible = false
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter?.detachView()
        super.onDestroy()
    }

    /** The page is now shown; before the view exists this waits until it does. */
    fun dispatchFragmentResume() {
        if (!viewReady) {
            pendingVisible = true
            return
        }
        pendingVisible = false
        if (visible) return
        visible = true
        if (firstVisible) {
            firstVisible = false
            onFragmentFirstVisible()
        }
        onFragmentVisibleChange(true)
        onFragmentResume()
    }

    /** The page is no longer shown. */
    fun dispatchFragmentPause() {
        pendingVisible = false
        if (!visible) return
        visible = false
        onFragmentVisibleChange(false)
        onFragmentPause()
    }
}
