package com.xh.common.exception

/** Raised instead of sending a request when no user is signed in. */
class UserEmptyException : Exception("用户信息为空")
