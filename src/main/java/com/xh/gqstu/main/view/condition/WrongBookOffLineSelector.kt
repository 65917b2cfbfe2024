/*
 * Offline drawer that keeps its filter in an OffLineSelectionsBean. Confirming writes mastery ids,
 * reason names and the time range into that bean in place, and assigning a new bean redraws the
 * drawer from it.
 */
package com.xh.gqstu.main.view.condition

import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.xh.gqstu.main.view.condition.bean.OffLineSelectionsBean

/** Filter drawer of the offline wrong-question list: mastery, wrong reason and time. */
class WrongBookOffLineSelector(
    subjectId: Int,
    activity: FragmentActivity,
    parent: LinearLayout,
    callback: SelectionsCallback<OffLineSelectionsBean>
) : BaseWrongBookSelector<OffLineSelectionsBean>(subjectId, activity, parent, callback, false) {

    /** The confirmed filter; a new bean resets the drawer to what it holds. */
    var selectionsBean: OffLineSelectionsBean = OffLineSelectionsBean()
        set(value) {
            field = value
            // Any stored range comes back as custom (-1), even one that came from a day-range tag;
            // source and types stay at their defaults.
            onBeanReplaced(
                Filter(
                    mastery = value.masteryIdList.toList(), reasons = value.wrongReasonList.toList(),
                    timeType = if (value.timeInterval == null) -2 else -1, interval = value.timeInterval
                )
            )
        }

    override fun writeBean(filter: Filter, timeInterval: LongArray?) {
        // New mutable lists, so the bean does not share lists with the Filter.
        selectionsBean.masteryIdList = filter.mastery.toMutableList()
        selectionsBean.wrongReasonList = filter.reasons.toMutableList()
        selectionsBean.timeInterval = timeInterval
    }

    override fun currentBean(): OffLineSelectionsBean = selectionsBean
}
