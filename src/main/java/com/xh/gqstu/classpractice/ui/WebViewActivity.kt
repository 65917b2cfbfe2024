/*
 * Hosts one WebView page whose URL, title, subject id and title-bar flag come from the launching
 * intent, and closes at once when no URL is given. Before the first load it clears all cookies,
 * then sets token and user cookies only when the URL's host passes the allow-list check. Links
 * followed inside the page are loaded only when they pass that same check. The two client inner
 * classes drive the title text and progress bar. On a main-frame failure they replace the page
 * with a blank one and force the title bar visible. The page can call back through a JavaScript
 * bridge to fetch similar questions, open a lecture dialog or start a redo flow, all scoped to the
 * subject id read in initView.
 */
package com.xh.gqstu.classpractice.ui

import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.google.gson.reflect.TypeToken
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xh.android.base.BaseActivity
import com.xh.android.base.BaseView
import com.xh.android.base.DefaultPresenter
import com.xh.android.bean.RequestFailBean
import com.xh.common.ext.gone
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.ext.show
import com.xh.common.ext.toast
import com.xh.common.lecture.MicroLectureDialogFragment
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.RecommendResponse
import com.xh.common.utils.SubscribeStatusUtil
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import com.xh.xhcore.common.http.strategy.LogUtils
import com.xh.xhcore.common.util.JsonUtil
import com.zalnerex.provider.core.db.CPVDUserData
import kotlinx.android.synthetic.main.act_web_view.*

class WebViewActivity : BaseActivity() {

    @JvmField
    var subjectId: Int = 0
    @JvmField
    var pageTitle: String? = ""
    @JvmField
    var pageUrl: String? = ""
    // The default of true is overwritten in initView by the intent extra, whose own default is
    // false, so the bar stays hidden unless the caller asks for it. A main-frame load failure sets
    // it back to true.
    @JvmField
    var needTitleBarAndProgress: Boolean = true
    // Set by every failure path and never reset within this class.
    private var isLoadWebFailed: Boolean = false

    // Domains that isAllowedHost matches; each entry also admits any subdomain of it.
    var allowWebList: List<String> = mutableListOf<String>().let {
        it.add("campus-portal.example")
        it.add("study-hub.example")
        it.add("assignments.example")
        it.add("lab-services.example")
        it.add("aliyuncs.com")
        it.add("learning-net.example")
        it
    }

    // Read on first use, which is the cookie setup in initView; falls back to an empty string when
    // no user is stored.
    private val token: String by lazy {
        CPVDUserData.getUser(this@WebViewActivity)?.accessToken ?: ""
    }

    private val userId: String by lazy {
        UserManager.getInstance().userId
    }

    override fun initPresenter(): DefaultPresenter<BaseView> = DefaultPresenter()

    override fun initView() {

        pageUrl = intent.getStringExtra("PARAMS_URL")
        pageTitle = intent.getStringExtra("PARAMS_TITLE")
        subjectId = intent.getIntExtra("KEY_SUBJECT_ID", 0)
        needTitleBarAndProgress = intent.getBooleanExtra("PARAMS_NEED_TITLEBAR", false)

        // Everything below needs a URL, so a missing or empty one ends the activity. The return is
        // required because finish does not stop this method from running on.
        if (pageUrl.isNullOrEmpty()) {
            toast("无效参数")
            finish()
            return
        }

        ivLeftImage?.shakeClickNoMsg { onBackPressed() }

        // 初始化Web
        initWebView()
        // 加载Url
        pageUrl?.let {
            // Cookies must be in place before loadUrl so the first request already carries them.
            initCookie(it)
            web_view?.loadUrl(it)?.apply {
                SensorsDataAutoTrackHelper.loadUrl2(web_view, it)
            }
        }

        showTitleBar()

        // Placeholder text until onPageFinished replaces it with the page or intent title.
        tvTitleText?.text = "加载中"
    }

    private fun showTitleBar() {
        if (!needTitleBarAndProgress) {
            llTitleBar?.gone()
            myProgressBar?.gone()
        } else {
            llTitleBar?.show()
        }
    }

    // Shared by all error paths. Loading a blank page hides the engine's own error page, and
    // turning the bar on keeps the back button reachable for pages opened without it. This method
    // only ever turns the bar on, never off.
    private fun loadFailedShowTitleBar(view: WebView?) {
        isLoadWebFailed = true
        if (view != null) {
            view?.loadUrl("about:blank")
            SensorsDataAutoTrackHelper.loadUrl2(view, "about:blank")
        }
        if (needTitleBarAndProgress == false) {
            needTitleBarAndProgress = true
            showTitleBar()
        }
    }

    // Wiping all cookies first means values from an earlier page never reach a new host. The three
    // cookies are then set only for allowed hosts. Any exception is printed and swallowed, so a
    // cookie failure never stops the page from loading.
    private fun initCookie(url: String) {
        try {
            CookieSyncManager.createInstance(this)
            val instance = CookieManager.getInstance()
            instance.setAcceptCookie(true)
            instance.removeSessionCookie()
            //先remove，后面再set进去
            instance.removeAllCookie()
            if (isAllowedHost(url)) {
                instance.setCookie(url, "token=$token")
                instance.setCookie(url, "userId=$userId")
                instance.setCookie(url, "studentID=$userId")
            }
            // API 21 and above persist cookies through flush; older versions need the legacy sync
            // manager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                instance.flush()
            } else {
                CookieSyncManager.getInstance().sync()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // The leading dot stops look-alike hosts from matching: for an entry E, host "a.E" matches,
    // while "aE" does not. A URL without a host, such as about:blank, returns false.
    private fun isAllowedHost(url: String): Boolean {
        val host = Uri.parse(url).host ?: return false
        return allowWebList.any {
            host.equals(it, ignoreCase = true) || host.endsWith(".$it", ignoreCase = true)
        }
    }

    private fun initWebView() {
        // runCatching swallows any failure here, so the page may still load with whatever settings
        // were applied before the failure.
        runCatching {
            web_view?.settings?.apply {
                textZoom = 100
                loadsImagesAutomatically =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                web_view?.setLayerType(
                    View.LAYER_TYPE_SOFTWARE,
                    null
                )
            }

            web_view?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
            web_view?.settings?.domStorageEnabled = true

            web_view?.settings?.javaScriptEnabled = true
            web_view?.settings?.defaultTextEncodingName = "UTF-8"
            web_view?.settings?.javaScriptCanOpenWindowsAutomatically = true

            web_view?.webViewClient = MyWebViewClient()
            web_view?.webChromeClient = MyWebChromeClient()
            web_view?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            // 解决长按事件
            web_view?.setOnLongClickListener { return@setOnLongClickListener true }

            // The name given here is the object the page uses, as window.zalnerex, to reach
            // WebJsInterface.
            web_view?.addJavascriptInterface(WebJsInterface(), "zalnerex")
        }
    }

    override fun getLayoutResId(): Int = R.layout.act_web_view

    inner class MyWebViewClient : WebViewClient() {

        /**
         * Always returns true, so the WebView never navigates by itself. Allowed URLs are loaded
         * explicitly, and any other URL is dropped with only a log line.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            request?.let {
                val url = it.url.toString()
                if (isAllowedHost(url)) {
                    view!!.loadUrl(url).apply { SensorsDataAutoTrackHelper.loadUrl2(view, url) }
                    LogUtils.d("WebViewActivity", "white Url, url = ${it.url}")
                }
            }
            LogUtils.d("WebViewActivity", "shouldOverrideUrlLoading, request url = ${request?.url}")
            return true
        }

        /**
         * Same rule for systems that still call the string-based overload.
         */
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

            if (isAllowedHost(url)) {
                view.loadUrl(url).apply { SensorsDataAutoTrackHelper.loadUrl2(view, url) }
                LogUtils.d("WebViewActivity", "white Url, url = $url")
            }
            LogUtils.d("WebViewActivity", "shouldOverrideUrlLoading, url = $url")
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            // Images are off at start below KitKat; they are switched on after the first page
            // finishes.
            val loadImg = view.settings.loadsImagesAutomatically
            if (!loadImg) view.settings.loadsImagesAutomatically = true

            val cookieManager = CookieManager.getInstance()
            cookieManager.getCookie(url)

            // Example: a page without a title element shows the PARAMS_TITLE extra instead.
            var title = view.title
            if (title.isNullOrBlank()) {
                title = pageTitle
            }
            tvTitleText?.text = title
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
            LogUtils.e(
                "onReceivedError, url = ${request?.url}, errorCode = ${error.errorCode}, description = ${error.description}"
            )
            // Subresource failures, such as one broken image, are only logged; only a failed main
            // document blanks the page.
            if (request?.isForMainFrame == true) {
                loadFailedShowTitleBar(view)
            }
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            LogUtils.e(
                "onReceivedError, failingUrl = $failingUrl, errorCode = $errorCode, description = $description"
            )
            // Shows the error description on every version, even where the page is not blanked.
            toast(description)
            // On API 23 and above, the request-based overload already handles main-frame failures,
            // so this one stops after logging and showing the description.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return
            loadFailedShowTitleBar(view)
        }

        override fun onReceivedSslError(
            view: WebView,
            handler: SslErrorHandler,
            error: SslError
        ) {
            // 证书校验失败时不继续加载
            handler.cancel()
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
            // A missing response becomes 0, which matches neither 404 nor 500.
            val errorCode =
                if (errorResponse == null) 0 else errorResponse.statusCode
            // Only 404 and 500 on the main frame count as failures; other statuses, such as 403,
            // leave the server's page visible.
            if (request?.isForMainFrame == true && (404 == errorCode || 500 == errorCode)) {
                loadFailedShowTitleBar(view)
            }
        }
    }

    private inner class MyWebChromeClient : WebChromeClient() {

        override fun onProgressChanged(webView: WebView, newProgress: Int) {
            super.onProgressChanged(webView, newProgress)
            // At 100 the bar is hidden; any lower value re-shows a hidden bar and updates its
            // value.
            if (newProgress >= 100) {
                myProgressBar?.gone()
            } else {
                if (myProgressBar?.visibility == View.GONE) {
                    myProgressBar?.show()
                }
                myProgressBar?.progress = newProgress
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // Below API 23 this title check catches failed pages. Example: a title "404 Not Found"
            // or one containing "Error" triggers the blank page.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                title?.let {
                    if (it.contains("404") || it.contains("500") || it.contains("Error") || it.contains(
                            "找不到网页"
                        ) ||
                        it.contains("网页无法打开")
                    ) {
                        loadFailedShowTitleBar(view)
                    }
                }
            }
        }
    }

    //只注入给webView网页，所以js中是:"window.zalnerex.func()"来调用
    inner class WebJsInterface {

        @JavascriptInterface
        fun toSimilar(questionId: String) {
            // Bridge calls arrive on the WebView's own thread; the loading box needs the main one.
            runOnUiThread { showProgress() }
            // Both outcomes hide the loading box. A null or empty questionIds list shows a toast
            // and stays on this page; otherwise the recommendation result opens the recommended
            // practice screen.
            NetworkApiFactoryImpl.getInstance().getCommonApi()
                .recommend(
                    subjectId, questionId,
                    object : AbstractOnApiListener<RecommendResponse>() {
                        override fun onSuccess(data: RecommendResponse) {
                            hideProgress()
                            if (data.questionIds == null || data.questionIds.isEmpty()) {
                                this@WebViewActivity.showToast("没有更多了")
                            } else
                                AppRouter.nextRecommendDoQuestion(
                                    context,
                                    data,
                                    subjectId,
                                    questionId
                                )
                        }

                        override fun onError(bean: RequestFailBean?) {
                            hideProgress()
                            httpFailed(bean)
                        }
                    }
                )
        }

        @JavascriptInterface
        fun toLecture(questionId: String) {
            // The check shows its own toast when the user is not subscribed, and the dialog opens
            // only when it passes.
            if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                MicroLectureDialogFragment.newInstance(questionId)
                    .show(supportFragmentManager)
            }
        }

        @JavascriptInterface
        fun toReAnswer(questions: String, position: Int) {
            if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                val list: List<ReDoQuestionBean> = ArrayList()
                // Expects a JSON array of objects with questionId and questionIndex fields, mapped
                // onto Data.
                val listFull: List<Data> = JsonUtil.parseToList(questions, object : TypeToken<MutableList<Data>>() {}.type)
                for (data in listFull) {
                    val reDoQuestionBean = ReDoQuestionBean()
                    reDoQuestionBean.setQuestionId(data.questionId)
                    // Indexes from the page start at 0 and are shifted to start at 1, so
                    // questionIndex 0 becomes 1; every entry is tagged with scene 3.
                    reDoQuestionBean.setQuestionIndex(data.questionIndex + 1)
                    reDoQuestionBean.setScene(3)
                    (list as MutableList).add(reDoQuestionBean)
                }
                // The position argument is passed through unchanged.
                AppRouter.nextRedoQuestion(
                    this@WebViewActivity, subjectId, ArrayList(list), position
                )
            }
        }
    }

    // Shape of each element that toReAnswer parses from the page's JSON.
    data class Data(var questionId: String, var questionIndex: Int)
}
