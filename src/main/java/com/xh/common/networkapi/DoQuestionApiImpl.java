package com.xh.common.networkapi;

/** See DoQuestionApi. */
public class DoQuestionApiImpl extends BaseBrushApiImpl implements DoQuestionApi {
}
