/*
 * Shows a row of action buttons, each a TextView whose label, top icon and selected look come from
 * a PPActionData item and a per-action flag. The flags live in actionSelectedMap, built lazily
 * from the constructor list with every action unselected. onBindViewHolder reads the flags.
 * Callers change them through notifyItemSelected or resetAllActionState, which then ask
 * RecyclerView to rebind. Taps do not toggle anything here: they go to itemClickListener with the
 * item and its TextView, and the caller decides the new state and reports it back.
 */
package com.xh.photoplus.camera.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.photoplus.PPAction
import com.xh.photoplus.R
import com.xh.photoplus.base.PPBaseRecyclerAdapter
import com.xh.photoplus.bean.PPActionData
import com.xh.photoplus.ext.onClick

class PPActionAdapter(
    actions: List<PPActionData> = emptyList(),
    private val itemClickListener: ((item: PPActionData, tv: TextView) -> Unit)? = null
) :
        PPBaseRecyclerAdapter<PPActionAdapter.ActionHolder>(actions) {

    /**
     * Keyed by action, so items sharing an action share one flag. Only actions from the
     * constructor list ever get a key, kept in that list's order.
     */
    private val actionSelectedMap by lazy {//默认非选中
        LinkedHashMap<PPAction, Boolean>(actions.size).apply {
            AppMethodBeat.i(60901)
            actions.forEach {
                this[it.action] = false
            }
            AppMethodBeat.o(60901)
        }
    }

    init {
        AppMethodBeat.i(61185)
        AppMethodBeat.o(61185)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionHolder {
        AppMethodBeat.i(61191)
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.pp_item_img_action, parent, false)
        val holder = ActionHolder(view)
        AppMethodBeat.o(61191)
        return holder
    }

    override fun onBindViewHolder(holder: ActionHolder, position: Int) {
        AppMethodBeat.i(61193)
        val item = getItem(position) as PPActionData?
        item?.also { actionData ->
            val action = actionData.action
            // A null flag means the action was not in the constructor list, and such a row is left
            // unbound.
            val isSelected = actionSelectedMap[action]
            if (isSelected != null) {
                val imgActionTv = holder.imgActionTv
                // Selected rows show selStr, others norStr; the same flag also sets the view's
                // selected state below.
                imgActionTv.text = if (isSelected) action.selStr else action.norStr
                imgActionTv.setCompoundDrawablesWithIntrinsicBounds(0, action.icRes, 0, 0)
                imgActionTv.isSelected = isSelected
                // The listener is replaced on every bind, so a recycled holder reports the item it
                // currently shows.
                imgActionTv.onClick {
                    AppMethodBeat.i(60908)
                    itemClickListener?.invoke(actionData, imgActionTv)
                    AppMethodBeat.o(60908)
                }
            }
        }
        AppMethodBeat.o(61193)
    }

    /**
     * 外部Action按钮被点击后，同时通知内部该Action状态改变
     */
    fun notifyItemSelected(ppAction: PPAction, isSelected: Boolean) {
        AppMethodBeat.i(61197)
        // If several rows share the action, the shared flag changes for all of them, but only the
        // last matching row is redrawn.
        val index = dataList.indexOfLast { (it as PPActionData).action == ppAction }
        // Actions missing from the current data are ignored, so this never adds keys to the map.
        if (index != -1) {
            actionSelectedMap[ppAction] = isSelected
            notifyItemChanged(index)
        }
        AppMethodBeat.o(61197)
    }

    fun resetAllActionState() {
        AppMethodBeat.i(61199)
        // Overwriting values of existing keys leaves the map's structure unchanged, so writing
        // while iterating is allowed here.
        actionSelectedMap.forEach {
            actionSelectedMap[it.key] = false
        }
        // Every row is redrawn because any of them may have been selected.
        notifyItemRangeChanged(0, dataList.size)
        AppMethodBeat.o(61199)
    }

    fun isTargetActionSelected(action: PPAction): Boolean {
        AppMethodBeat.i(61202)
        // Comparing with true turns an unknown action's null into false.
        val selected = actionSelectedMap[action] == true
        AppMethodBeat.o(61202)
        return selected
    }

    class ActionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgActionTv: TextView

        init {
            AppMethodBeat.i(60891)
            imgActionTv = itemView.findViewById(R.id.imgActionTv)
            AppMethodBeat.o(60891)
        }
    }
}
