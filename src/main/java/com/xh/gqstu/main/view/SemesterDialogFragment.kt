package com.xh.gqstu.main.view

import androidx.fragment.app.DialogFragment

/** Semester choice of the home screen; HomeFragment only keeps a reference and never shows it. */
class SemesterDialogFragment : DialogFragment()
