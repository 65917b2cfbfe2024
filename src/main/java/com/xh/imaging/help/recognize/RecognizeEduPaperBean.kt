package com.xh.imaging.help.recognize

/**
 * Reply of the question-region recogniser for one photo of a paper: pages, their subjects (question
 * groups) and the questions' regions, each a polygon of points in image pixels (clockwise from the
 * top left corner).
 */
class RecognizeEduPaperBean(var page_list: List<Page> = emptyList()) {

    class Page(var subject_list: List<Subject> = emptyList())

    class Subject(var content_list_info: List<Content> = emptyList())

    class Content(var pos: List<Point> = emptyList())

    class Point(var x: Int = 0, var y: Int = 0)
}
