/*
 * Pages through a list of question details with one DetailFragment per item, and maps between
 * pager positions and question ids in both directions.
 */
package com.xh.gqstu.questiondetail.adapter

import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData
import com.xh.gqstu.questiondetail.ui.impl.DetailFragment

class QuestionPagerAdapter(fm: FragmentManager, val dataList: ArrayList<QuestionDetailData>?) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // dataList is assumed non-null here; getCount reports 0 for a null list, so no page is
        // requested then.
        return DetailFragment.newInstance(dataList!![position])
    }

    override fun getCount(): Int {
        return dataList?.size ?: 0
    }

    fun getPositionByTopicId(topicId: String?): Int {
        if (dataList != null && dataList.size > 0) {
            for (i in dataList.indices) {
                // The first matching index is returned; TextUtils.equals also counts two nulls as
                // equal.
                if (TextUtils.equals(topicId, dataList[i].questionId)) {
                    return i
                }
            }
        }
        // Returned for a null or empty list or an unknown id.
        return -1
    }

    /**
     * Positions outside 0 until size, or any position when the list is null, give an empty string.
     */
    fun getTopicIdByPosition(position: Int) = if (position in 0 until (dataList?.size ?: 0)) {
        dataList!![position].questionId
    } else {
        ""
    }

}
