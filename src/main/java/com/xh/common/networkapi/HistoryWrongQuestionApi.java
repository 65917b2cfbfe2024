package com.xh.common.networkapi;

/** History wrong questions; no caller in the app uses a request of it yet. */
public interface HistoryWrongQuestionApi {
}
