package com.xh.gqstu.main.view.condition

import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.xh.gqstu.main.view.condition.bean.SelectionsBean

/** Filter drawer of the "all questions" list (online and offline); same picks as the online one. */
class WrongBookAllSelector(
    subjectId: Int,
    activity: FragmentActivity,
    parent: LinearLayout,
    callback: SelectionsCallback<SelectionsBean>
) : WrongBookSelector(subjectId, activity, parent, callback)
