package com.xh.gqstu.addition.contract

/** The handwriting board and its presenter. */
interface HandWriteContract {

    interface View {
        /** Local paths of uploaded stroke files mapped to their URLs. */
        fun notifyView(map: MutableMap<String, String>?)

        fun requestFailed(msg: String?)

        fun showProgress()

        fun hideProgress()

        /** Strokes read from an earlier file; may come on a background thread. */
        fun loadData(content: String)
    }

    interface Presenter {
        fun upLoad(list: MutableList<String>)
    }
}
