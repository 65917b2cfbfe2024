package com.xh.gqstu.statistic.bean

/** Count of the student's wrong questions at one mastery level. */
class MasteryLevelBean {
    var masteryId: Int = 0
    var masteryName: String? = null
    var count: Int = 0
}

/** This week's wrong questions: added, reviewed and newly mastered. */
class WeekStatisticBean {
    var addCount: Int = 0
    var reviewedCount: Int = 0
    var masteredCount: Int = 0
}
