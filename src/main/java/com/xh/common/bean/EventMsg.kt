package com.xh.common.bean

/**
 * EventBus message: [action] names the event, [data] carries its payload (may be null).
 */
class EventMsg(val action: String, val data: Any?)
