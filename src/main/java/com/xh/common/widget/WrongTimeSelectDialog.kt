/*
 * Shows an AlertDialog with two DatePickers capped at today and primed from the stored start and
 * end times. The positive button's listener is replaced after show(), so it checks the picked
 * range itself. A start later than the end shows a toast and keeps the dialog open; otherwise the
 * dialog closes and sure() gets the two bounds in the device's time zone.
 */
package com.xh.common.widget

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.DatePicker
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.xh.common.R
import java.util.Calendar

/**
 * Dialog picking a date range with two date pickers (mode 1, the only mode in use: whole days).
 * sure() gets the start of the first day and the last millisecond of the last day.
 */
class WrongTimeSelectDialog(private val activity: FragmentActivity, mode: Int) {

    interface OnTimeDialogClickListener {
        fun sure(startMs: Long, endMs: Long)
        fun cancel(obj: Any?)
    }

    /**
     * Both default to the moment of creation, so without setStartAndEnd both pickers open on
     * today.
     */
    private var startMs = System.currentTimeMillis()
    private var endMs = System.currentTimeMillis()
    private var listener: OnTimeDialogClickListener? = null

    fun setStartAndEnd(startMs: Long, endMs: Long) {
        this.startMs = startMs
        this.endMs = endMs
    }

    fun setOnDialogClickListener(l: OnTimeDialogClickListener?) {
        listener = l
    }

    fun show() {
        if (activity.isFinishing) return
        val view = LayoutInflater.from(activity).inflate(R.layout.common_dialog_time_select, null)
        val startPicker = view.findViewById<DatePicker>(R.id.common_time_start)!!
        val endPicker = view.findViewById<DatePicker>(R.id.common_time_end)!!
        val today = System.currentTimeMillis()
        startPicker.maxDate = today
        endPicker.maxDate = today
        // Stored times past today are pulled back to today to stay within maxDate.
        setDate(startPicker, startMs.coerceAtMost(today))
        setDate(endPicker, endMs.coerceAtMost(today))
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.common_time_title)
            .setView(view)
            .setNegativeButton(R.string.common_cancel) { _, _ -> listener?.cancel(null) }
            .setPositiveButton(R.string.common_ok, null)
            .show()
        // Set after show() so that a wrong range keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            val start = dayStart(startPicker)
            // The end is one day past the end day, minus 1 ms. For 31 Jan this sets day 32, which
            // the lenient Calendar rolls to 1 Feb 00:00, so the end is 31 Jan 23:59:59.999.
            val end = dayStart(endPicker, 1) - 1
            if (start > end) {
                Toast.makeText(activity, R.string.common_time_error, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            dialog.dismiss()
            listener?.sure(start, end)
        }
    }

    private fun setDate(picker: DatePicker, ms: Long) {
        val c = Calendar.getInstance().apply { timeInMillis = ms }
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
    }

    private fun dayStart(picker: DatePicker, plusDays: Int = 0): Long = Calendar.getInstance().run {
        // clear() zeroes the time fields so the result is midnight of the picked day.
        clear()
        set(picker.year, picker.month, picker.dayOfMonth + plusDays)
        timeInMillis
    }
}
