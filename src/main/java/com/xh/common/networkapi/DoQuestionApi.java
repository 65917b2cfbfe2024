package com.xh.common.networkapi;

/** Redo practice; no caller in the app uses a request of it yet. */
public interface DoQuestionApi {
}
