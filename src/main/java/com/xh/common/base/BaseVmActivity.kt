/*
 * Gives each screen a layout from its resource id, a ViewModel whose class is read from the
 * subclass's type argument, and a loading dialog. onCreate inflates and sets the root view, then
 * gets the ViewModel through ViewModelProvider, then runs initView, initListener and initData, so
 * all three hooks can use rootView and mViewModel.
 */
package com.xh.common.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.xh.android.base.LoadingDialog
import com.xh.android.utils.ToastUtils
import java.lang.reflect.ParameterizedType

/**
 * Screen made from [getLayoutResId] with a ViewModel [mViewModel] of the class given as type
 * argument; initView, initListener and initData run in that order once both exist.
 */
abstract class BaseVmActivity<VM : BaseVM> : AppCompatActivity() {
    lateinit var mViewModel: VM
        private set
    lateinit var rootView: View
        private set
    val context: Context
        get() = this
    /**
     * Created by the first showProgress and reused afterwards; while it is null, hideProgress does
     * nothing.
     */
    private var loadingDialog: LoadingDialog? = null

    abstract fun getLayoutResId(): Int

    protected open fun initView() {}

    protected open fun initListener() {}

    protected open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Screens draw their own title bars, so the theme's action bar is not shown.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        rootView = LayoutInflater.from(this).inflate(getLayoutResId(), null)
        setContentView(rootView)
        mViewModel = ViewModelProvider(this).get(viewModelClass())
        initView()
        initListener()
        initData()
    }

    @Suppress("UNCHECKED_CAST")
    private fun viewModelClass(): Class<VM> {
        // Walks up from the concrete class to the first class whose superclass is BaseVmActivity
        // with a type argument; e.g. for B : A and A : BaseVmActivity<LoginVM>, B's superclass is
        // the plain class A, so the loop moves on to A and returns LoginVM.
        var cls: Class<*>? = javaClass
        while (cls != null) {
            val type = cls.genericSuperclass
            if (type is ParameterizedType && type.rawType == BaseVmActivity::class.java) {
                return type.actualTypeArguments[0] as Class<VM>
            }
            cls = cls.superclass
        }
        throw IllegalStateException("${javaClass.name} gives no ViewModel class")
    }

    override fun onDestroy() {
        // Dismisses the dialog first, because a dialog still showing when its activity is
        // destroyed leaks its window.
        hideProgress()
        super.onDestroy()
    }

    fun showProgress() {
        if (isFinishing) return
        val dialog = loadingDialog ?: LoadingDialog(this).also { loadingDialog = it }
        dialog.show(null)
    }

    fun hideProgress() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    fun showToast(msg: String) {
        ToastUtils.showShort(msg)
    }
}
