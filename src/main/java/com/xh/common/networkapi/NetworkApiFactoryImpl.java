/*
 * Hands out one shared instance of each of four API implementations, each created on the first
 * call to its getter and cached in a field so later calls return the same object. The factory
 * itself is a single instance, held in a nested holder class behind a private constructor.
 */
package com.xh.common.networkapi;

public class NetworkApiFactoryImpl implements NetworkApiFactory {

    CommonApi commonApi;
    HistoryWrongQuestionApi historyWrongQuestionApi;
    DoQuestionApi doQuestionApi;
    CollectTypeApi collectTypeApi;

    private static class NetworkApiFactoryImplHolder {
        private static NetworkApiFactoryImpl instance = new NetworkApiFactoryImpl();
    }

    private NetworkApiFactoryImpl(){}

    public static NetworkApiFactory getInstance() {
        return NetworkApiFactoryImplHolder.instance;
    }

    /**
     * The implementation is created only while the field is null, and later calls reuse it.
     */
    @Override
    public CommonApi getCommonApi() {
        if (commonApi == null) {
            commonApi = new CommonApiImpl();
        }
        return commonApi;
    }

    @Override
    public HistoryWrongQuestionApi getHistoryWrongQuestionApi(){
        if (historyWrongQuestionApi == null) {
            historyWrongQuestionApi = new HistoryWrongQuestionApiImpl();
        }
        return historyWrongQuestionApi;
    }

    @Override
    public DoQuestionApi getDoQuestionApi(){
        if (doQuestionApi == null) {
            doQuestionApi = new DoQuestionApiImpl();
        }
        return doQuestionApi;
    }

    @Override
    public CollectTypeApi getCollectTypeApi(){
        if (collectTypeApi == null) {
            collectTypeApi = new CollectTypeApiImpl();
        }
        return collectTypeApi;
    }
}
