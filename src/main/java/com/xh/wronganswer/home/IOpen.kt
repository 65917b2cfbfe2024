package com.xh.wronganswer.home

/** A host screen that can open its own page from the home header (e.g. the student's profile). */
interface IOpen {
    fun open()
}
