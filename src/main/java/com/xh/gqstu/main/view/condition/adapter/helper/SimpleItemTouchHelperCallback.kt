/*
 * Lets rows be dragged up or down, with swipe turned off, and swaps them in the adapter's list as
 * the drag passes them. The moved flag records that a swap happened, so clearView calls
 * onOrderChanged once on drop and then resets it.
 */
package com.xh.gqstu.main.view.condition.adapter.helper

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chu.adapter.IListAdapter
import java.util.Collections

/**
 * Long-press drag to reorder the rows of an [IListAdapter] list; [onOrderChanged] runs once a drag
 * that moved a row is dropped.
 */
class SimpleItemTouchHelperCallback(private val onOrderChanged: () -> Unit) : ItemTouchHelper.Callback() {
    private var moved = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val adapter = recyclerView.adapter ?: return false
        // An adapter that is not an IListAdapter, or a position outside the list such as
        // NO_POSITION (-1), refuses the move.
        val list = (adapter as? IListAdapter<*>)?.list ?: return false
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        if (from !in list.indices || to !in list.indices) return false
        // Each call swaps only the two rows it is given; a drag from 0 to 2 past row 1 gives
        // swap(0,1), then swap(1,2).
        Collections.swap(list, from, to)
        adapter.notifyItemMoved(from, to)
        moved = true
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (moved) {
            moved = false
            onOrderChanged()
        }
    }
}
