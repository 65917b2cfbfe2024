package com.xh.common.bean

/** Posted on EventBus once a practice's wrong questions have been saved. */
class WrongQuestionSaveEvent
