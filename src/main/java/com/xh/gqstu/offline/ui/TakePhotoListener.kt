/*
 * Receives results from the photo-taking flow and opens OfflineRecognizeListActivity with the
 * images to recognize. Each image path is wrapped in an OfflineQuestionBean, and the list goes
 * under PATH_LIST.
 */
package com.xh.gqstu.offline.ui

import android.content.Intent

import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.gqstu.offline.bean.OfflineQuestionBean
import com.xh.gqstu.offline.util.PPListenerImpl
import com.xh.xhcore.common.http.strategy.LogUtils

import java.util.ArrayList

class TakePhotoListener(val fragment: OffLineQuestionListFragment) : PPListenerImpl() {
    override fun onComplete(imgLocalPath: String?, extra: Any?) {
        AppMethodBeat.i(903);
        // A null path opens nothing, but the path and extra are still logged.
        imgLocalPath?.let {
            fragment.requireActivity().startActivity(Intent(fragment.requireContext(),OfflineRecognizeListActivity::class.java).putParcelableArrayListExtra(OfflineRecognizeListActivity.PATH_LIST, ArrayList<OfflineQuestionBean>().apply {
                add(OfflineQuestionBean(it))
            }))
        }
        LogUtils.d("toTakePhoto","imgLocalPath$imgLocalPath extra$extra")
        AppMethodBeat.o(903);
    }

    override fun onRecognizeCutComplete(cutList: List<String>, extra: Any?) {
        AppMethodBeat.i(910);
        // Each cut image becomes its own bean, in cutList order. An empty cutList still opens the
        // activity with an empty list.
        fragment.requireActivity().startActivity(Intent(fragment.requireContext(),OfflineRecognizeListActivity::class.java).putParcelableArrayListExtra(OfflineRecognizeListActivity.PATH_LIST, ArrayList<OfflineQuestionBean>().apply { addAll(cutList.map { OfflineQuestionBean(it) })}  ))
        AppMethodBeat.o(910);
    }

}
