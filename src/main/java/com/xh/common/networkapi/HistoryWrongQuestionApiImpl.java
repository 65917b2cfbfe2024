package com.xh.common.networkapi;

/** See HistoryWrongQuestionApi. */
public class HistoryWrongQuestionApiImpl extends BaseBrushApiImpl implements HistoryWrongQuestionApi {
}
