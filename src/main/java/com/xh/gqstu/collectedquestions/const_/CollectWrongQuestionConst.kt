/*
 * Gathers the shared integer and string codes of the collected-wrong-question feature:
 * answer-control statuses, event-bus keys, built-in tag kinds and the scene a question came from.
 */
package com.xh.gqstu.collectedquestions.const_

object CollectWrongQuestionConst {


    /**答案不可查看*/
    const val CONTROL_STATUS_DISALLOW_QUESTION_DETAIL = 1

    /**
     * Answer hidden for the cloud-homework scene.
     */
    const val CONTROL_STATUS_DISALLOW_QUESTION_ANSWER_YUNZUOYE = 2

    /**
     * Answer hidden for the question-week scene. The control codes are 1, 2, 4 and 3, not a
     * running sequence.
     */
    const val CONTROL_STATUS_DISALLOW_QUESTION_ANSWER_TIZHOU = 4


    /**微课错题讲解*/
    const val CONTROL_STATUS_DISALLOW_QUESTION_MICRO_LECTURE = 3


    const val REANSWER_QUESTION_LIST = "REANSWER_QUESTION_LIST"

    /** 事件总线：收藏新题*/
    const val EVENT_COLLECT_NEW_QUESTION = "EVENT_COLLECT_NEW_QUESTION"

    /** 事件总线：题目变化*/
    const val EVENT_ACTION_QUESTION_CHANGED = "EVENT_ACTION_QUESTION_CHANGED"

    /** 收藏错题标志（非自定义标签）*/
    const val TAG_STAR = 1
    /**
     * The built-in tag codes run on from TAG_STAR as 1 to 5.
     */
    const val TAG_PIN = 2
    const val TAG_HEART = 3
    const val TAG_QUESTION = 4
    const val TAG_RIGHT = 5



    const val SCENE_YUN_ZUO_YE = 1// 云作业
    const val SCENE_TI_ZHOU = 2// 题周
    const val SCENE_KE_TANG = 3// 课堂
    const val SCENE_MONI_KAOLIAN = 4// 模拟考练


    const val SCENE_LIAN_KAO = 5// 联考


    /**
     * Offline photo and photo search continue the scene numbering after 5.
     */
    const val OFFLINE_PHOTO = 6

    const val PHOTO_SEARCH = 7//拍照搜题

}
