package com.xh.gqstu.main.bean

/** EventBus event: the subjects' question counts changed, the home screen reloads them. */
class RefreshSubject
