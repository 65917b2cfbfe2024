/*
 * Holds the chooser's terms, subjects and textbooks, turns subjects and textbooks into checkable
 * chips, and picks a default selection.
 */
package com.xh.common.networkapi.response

/** Choices of the workbook ("专有教材") chooser: terms, subjects and textbooks. */
class WorkFilterResponse {
    var schoolTerm: List<SchoolTerm>? = null
    var subjectList: List<Subject>? = null
    var textBookList: List<TextBook>? = null

    class Subject {
        var subjectId: Int? = null
        var subjectName: String? = null
    }

    class TextBook {
        var textBookId: Int? = null
        var textBookName: String? = null
    }

    /**
     * Checks each chip whose id equals the given one, so a null id checks chips whose id is also
     * null; a null list gives no chips.
     */
    fun fillSubjectList(selectedSubjectId: Int?): List<SelectBean> =
        subjectList.orEmpty().map { SelectBean(it.subjectId, it.subjectName).apply { isChecked = it.subjectId == selectedSubjectId } }

    fun fillTextBookList(selectedTextBookId: Int?): List<SelectBean> =
        textBookList.orEmpty().map { SelectBean(it.textBookId, it.textBookName).apply { isChecked = it.textBookId == selectedTextBookId } }

    /** The first term (lowest id), subject and textbook. */
    fun defaultSelect(): SelectItem = SelectItem().apply {
        // A null termId sorts as Int.MAX_VALUE, so it wins only when no term has an id; ids 3,
        // null, 1 pick 1.
        schoolTerm?.minByOrNull { it.termId ?: Int.MAX_VALUE }?.let {
            termId = it.termId
            termName = it.termName
        }
        subjectList?.firstOrNull()?.let {
            subjectId = it.subjectId
            subjectName = it.subjectName
        }
        textBookList?.firstOrNull()?.let {
            textBookId = it.textBookId
            textBookName = it.textBookName
        }
    }
}
