package com.xh.common.networkapi;

/** The API objects, one of each per process (NetworkApiFactoryImpl). */
public interface NetworkApiFactory {

    CommonApi getCommonApi();

    HistoryWrongQuestionApi getHistoryWrongQuestionApi();

    DoQuestionApi getDoQuestionApi();

    CollectTypeApi getCollectTypeApi();
}
