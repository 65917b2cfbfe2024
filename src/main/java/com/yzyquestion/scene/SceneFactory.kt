package com.yzyquestion.scene

import com.xh.questiontype.bean.QTQuestion
import com.yzyquestion.CollectVersionUtils

/**
 * Scene rules for the questions of one collect record of [collectVersion]: records saved by the new
 * question-type library show the student's saved replies with their marks, whatever scene the
 * question was built in; older records keep the question's own scene.
 */
class SceneFactory(private val collectVersion: Int?) {

    fun sceneTypeOf(question: QTQuestion): Int =
        if (CollectVersionUtils.supportNewQT(collectVersion)) QTQuestion.SCENE_RESULT else question.sceneType
}
