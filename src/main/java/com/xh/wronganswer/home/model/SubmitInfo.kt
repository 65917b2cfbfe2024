package com.xh.wronganswer.home.model

/** What the camera was opened for, passed as JSON in the "CAMERA_INFO" extra; subjectId is the subject the photos belong to, if known. */
class SubmitInfo(var subjectId: Int? = null)
