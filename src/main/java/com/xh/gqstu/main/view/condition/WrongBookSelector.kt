/*
 * Online drawer, also the base of the "all" drawer, that adds source and question type and writes
 * the confirmed picks into a SelectionsBean in place, so subjectId, sortBean and tagList keep what
 * the screen set.
 */
package com.xh.gqstu.main.view.condition

import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.xh.gqstu.main.view.condition.bean.SelectionsBean

/** Filter drawer of the online wrong-question list. */
open class WrongBookSelector(
    subjectId: Int,
    activity: FragmentActivity,
    parent: LinearLayout,
    callback: SelectionsCallback<SelectionsBean>
) : BaseWrongBookSelector<SelectionsBean>(subjectId, activity, parent, callback, true) {

    /** The confirmed filter; a new bean resets the drawer to what it holds. */
    var selectionsBean: SelectionsBean = SelectionsBean()
        set(value) {
            field = value
            onBeanReplaced(
                Filter(
                    value.appFrom, value.questionTypeList.filter { it != 0 }, value.masteryIdList.toList(),
                    value.wrongLabelIdList.toList(), if (value.timeInterval == null) -2 else -1, value.timeInterval
                )
            )
        }

    override fun writeBean(filter: Filter, timeInterval: LongArray?) {
        selectionsBean.appFrom = filter.appFrom
        selectionsBean.questionTypeList = filter.types.toMutableList()
        selectionsBean.masteryIdList = filter.mastery.toMutableList()
        // The reason picks are label names, stored in the bean's wrongLabelIdList.
        selectionsBean.wrongLabelIdList = filter.reasons.toMutableList()
        selectionsBean.timeInterval = timeInterval
    }

    override fun currentBean(): SelectionsBean = selectionsBean
}
