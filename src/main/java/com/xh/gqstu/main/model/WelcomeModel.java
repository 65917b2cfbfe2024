/*
 * Loads the startup data (app configuration, dictionaries, user info and collected questions) by
 * wrapping each callback-style API call in an RxJava Observable. requestAppConfigs zips the four,
 * so its combiner runs only after every request has emitted. The combiner then persists the
 * combined data and reports one string result, or a RequestFailBean, to the caller's listener on
 * the main thread. Config and user info are also written inside their own success callbacks,
 * before the combiner runs, and a failure in any one source fails the whole zip.
 */
package com.xh.gqstu.main.model;

import com.google.gson.Gson;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.android.bean.RequestFailBean;
import com.xh.common.app.AppApplication;
import com.xh.common.databaseapi.helper.DictionaryHelper;
import com.xh.common.databaseapi.helper.UserInfoHelper;
import com.xh.common.databaseapi.table.CollectQuestion;
import com.xh.common.databaseapi.table.DictionaryBean;
import com.xh.common.databaseapi.table.UserInfoBean;
import com.xh.common.manager.UserDegreeManager;
import com.xh.common.mmkv.MmkvUtils;
import com.xh.common.networkapi.HomeApiImpl;
import com.xh.common.networkapi.NetworkApiFactoryImpl;
import com.xh.common.networkapi.NetworkException;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.response.ConfigResponse;
import com.xh.gqstu.textbook.TextbookCatalogHelper;
import com.xh.xhcore.common.http.strategy.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class WelcomeModel implements IWelcomeModel {

    /**
     * Used as the NetworkException message for each source, so the logged message shows which
     * request failed while the server's RequestFailBean travels with it.
     */
    private static final String ERROR_CONFIG_MSG = "配置接口请求失败";
    private static final String ERROR_DICTIONARY_MSG = "字典接口请求失败";
    private static final String ERROR_USER_INFO_MSG = "用户信息接口请求失败";
    private static final String ERROR_ALL_QUESTION_INFO_MSG = "获取全部题目接口请求失败";

    //获取配置
    public Observable<ConfigResponse> appConfigInfoObservable() {
        // Observable.create defers the request until subscription, and each new subscription
        // issues a fresh network call.
        return Observable.create(emitter -> NetworkApiFactoryImpl.getInstance().getCommonApi().getConfigInfo(new AbstractOnApiListener<ConfigResponse>() {
            @Override
            public void onSuccess(ConfigResponse configResponse) {
                // Runs before the permission check below, so these values are stored even when
                // this emission ends in an error.
                saveConfig(configResponse);
                // Only the application-level keyboard type is guarded against null; saveConfig has
                // already handed the same value to MmkvUtils unguarded.
                if (configResponse.getInputKeyboardType() != null) {
                    AppApplication.setKeyboardType(configResponse.getInputKeyboardType());
                }
                MmkvUtils.updateClassPracticeConfig(configResponse.isClassTrainPower());
                MmkvUtils.updateCuotida(configResponse.isGoodQuestionReplyPower());
                MmkvUtils.setOfflineRecognizePermission(configResponse.isRecognizeEduQuestionPower());
                MmkvUtils.setRecognizeSearch(configResponse.isPhotoSearchQuestionPower());
                MmkvUtils.setSubscribed(configResponse.isSubscribed());
                UserDegreeManager.get().savePurview(configResponse.getPurview());
                //最新的用户权限配置保存
                if (UserDegreeManager.get().saveConfig(configResponse.getUserDegrees())) {
                    emitter.onNext(configResponse);
                    emitter.onComplete();
                } else {
                    // The network call succeeded but the degree config could not be saved, so a
                    // custom message is attached for the caller to show in place of a server
                    // error.
                    RequestFailBean requestFailBean = new RequestFailBean();
                    requestFailBean.setCustomMsg("权限配置获取失败,请稍后再试");
                    emitter.tryOnError(new NetworkException(ERROR_CONFIG_MSG, requestFailBean));
                }
            }

            @Override
            public void onError(RequestFailBean requestFailBean) {
                // tryOnError, unlike onError, does not route the error to the global RxJava
                // handler when the emitter is already disposed, for example after zip cancelled
                // this source because another one failed.
                emitter.tryOnError(new NetworkException(ERROR_CONFIG_MSG, requestFailBean));
                LogUtils.d(WelcomeModel.class.getSimpleName(), "appConfigInfoObservable:onError");
            }
        }));
    }

    /**
     * Writes each config section to its own MMKV key; only the wrong-question history is stored as
     * a Gson JSON string, which is why a Gson instance is created here.
     */
    final void saveConfig(ConfigResponse configResponse) {
        Gson gson = new Gson();
        //掌握度配置
        MmkvUtils.updateLabelInfoDtoList("KEY_MASTERY", configResponse.getMasteryInfo());
        //配置消息H5链接
        MmkvUtils.updateValueByKey("KEY_URL", configResponse.getH5Url());
        //错因
        MmkvUtils.updateLabelInfoDtoList("KEY_WRONG_REASON", configResponse.getWrongLabelInfo());
        //学生标签
        MmkvUtils.updateStudentTagDtoList(configResponse.getStudentTagDtoList());
        //错题历史
        MmkvUtils.updateValueByKey("wrongQuestionHistoryResponse", gson.toJson(configResponse.getWrongQuestionHistoryResponse()));
        //输入键盘类型
        MmkvUtils.updateKeyboardInputType(configResponse.getInputKeyboardType());
        //离线搜题检验
        MmkvUtils.setOfflineQuestion(configResponse.isOfflineQuestion());
        //角色推荐配置
        MmkvUtils.updateRecommendConfigList(configResponse.getRecommendConfigList());
        //角色推荐权限
        MmkvUtils.setRecommend(configResponse.isRecommendButtonPower());
        //教材目录筛选项
        MmkvUtils.updateSemesterList(configResponse.getTextBookSchoolTermList());
    }

    //获取字典列表
    public Observable<List<DictionaryBean>> getDictionariesObservable() {
        return Observable.create(emitter -> NetworkApiFactoryImpl.getInstance().getCommonApi().getDictionaries(new AbstractOnApiListener<List<DictionaryBean>>() {
            @Override
            public void onSuccess(List<DictionaryBean> dictionaryList) {
                // Emits exactly one item and completes, matching what zip needs to pair one result
                // from each source.
                emitter.onNext(dictionaryList);
                emitter.onComplete();
            }

            @Override
            public void onError(RequestFailBean requestFailBean) {
                emitter.tryOnError(new NetworkException(ERROR_DICTIONARY_MSG, requestFailBean));
                LogUtils.d(WelcomeModel.class.getSimpleName(), "getDictionariesObservable:onError");
            }
        }));
    }

    //获取用户信息
    public Observable<UserInfoBean> getUserInfoObservable() {
        return Observable.create(emitter -> NetworkApiFactoryImpl.getInstance().getCommonApi().getUserInfo(new AbstractOnApiListener<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean userInfoBean) {
                //存入数据库
                if (userInfoBean != null) {
                    // A null bean skips the database write, but on an RxJava 2 create emitter,
                    // onNext(null) becomes a NullPointerException error. That error reaches the
                    // subscriber's non-NetworkException branch.
                    UserInfoHelper.insertOrUpdate(userInfoBean);
                }
                emitter.onNext(userInfoBean);
                emitter.onComplete();
            }

            @Override
            public void onError(RequestFailBean requestFailBean) {
                emitter.tryOnError(new NetworkException(ERROR_USER_INFO_MSG, requestFailBean));
                LogUtils.d(WelcomeModel.class.getSimpleName(), "getUserInfoObservable:onError");
            }
        }));
    }

    //获取题目列表
    public Observable<List<CollectQuestion>> getCQByUpdateTimeObservable() {
        // This source comes from HomeApiImpl rather than the common API factory used by the other
        // three.
        return Observable.create(emitter -> HomeApiImpl.getHomeApi().getCollectQuestionByUpdateTime(new AbstractOnApiListener<List<CollectQuestion>>() {
            @Override
            public void onSuccess(List<CollectQuestion> collectQuestionList) {
                emitter.onNext(collectQuestionList);
                emitter.onComplete();
            }

            @Override
            public void onError(RequestFailBean requestFailBean) {
                emitter.tryOnError(new NetworkException(ERROR_ALL_QUESTION_INFO_MSG, requestFailBean));
                LogUtils.d(WelcomeModel.class.getSimpleName(), "getCQByUpdateTimeObservable:onError");
            }
        }));
    }

    //从服务器获取配置列表并保存
    @Override
    public void requestAppConfigs(AbstractOnApiListener<String> onApiListener) {
        //1.获取配置
        //2.获取字典
        //3.获取用户信息
        //4.获取题目列表
        //更新ui
        LogUtils.d(WelcomeModel.class.getSimpleName(), "setErrorHandler:requestAppConfigs");
        // Each source emits a single item, so the combiner runs once. It runs on whichever thread
        // delivers the last of the four results.
        Observable.zip(appConfigInfoObservable(), getDictionariesObservable(), getUserInfoObservable(), getCQByUpdateTimeObservable(), (configResponse, dictionaries, userInfoBean, collectQuestionList) -> {
            LogUtils.d(WelcomeModel.class.getSimpleName(), "saveDictionaryList:");
            DictionaryHelper.saveDictionaryList((List<DictionaryBean>) dictionaries);
            LogUtils.d(WelcomeModel.class.getSimpleName(), "UserInfoHelper#insertOrUpdate:");
            // The same user bean was already inserted in getUserInfoObservable; here it is written
            // again alongside the other combined data.
            UserInfoHelper.insertOrUpdate((UserInfoBean) userInfoBean);
            LogUtils.d(WelcomeModel.class.getSimpleName(), "MmkvUtils#updateSubjectIdList:");
            // The config's subject list is written first and the user's non-empty list overwrites
            // it, so the user's list wins. For example, config [1,2] with user [3] stores [3],
            // while config [1,2] with an empty user list stores [1,2].
            if (configResponse.getSubjectIdList().size() > 0) {
                MmkvUtils.updateSubjectIdList(configResponse.getSubjectIdList());
            }
            if (((UserInfoBean) userInfoBean).getSubjectIdList().size() > 0) {
                MmkvUtils.updateSubjectIdList(((UserInfoBean) userInfoBean).getSubjectIdList());
            }
            MmkvUtils.updateCustomer(((UserInfoBean) userInfoBean).isCustomer());
            // Receives the same dictionary list saved above together with the config's semester
            // and version data.
            TextbookCatalogHelper.handleTextbookData(configResponse.getTextBookSchoolTermList(), configResponse.getTextBookVersionCompareDTOS(), (List<DictionaryBean>) dictionaries);
            // This string is what onApiListener.onSuccess receives.
            return "请求成功";
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            if (onApiListener != null) {
                LogUtils.d(WelcomeModel.class.getSimpleName(), "requestAppConfigs#onSuccess");
                onApiListener.onSuccess(s);
            }
        }, e -> {
            LogUtils.d(WelcomeModel.class.getSimpleName(), e.getMessage());
            if (onApiListener != null) {
                // Each of the four sources emits NetworkException; any other failure is reported
                // with its own message.
                RequestFailBean requestFailBean;
                if (e instanceof NetworkException) {
                    requestFailBean = ((NetworkException) e).getRequestFailBean();
                } else {
                    // Errors thrown by the combiner itself, such as a failed cast or database
                    // write, carry no RequestFailBean, so one is built from the exception message.
                    requestFailBean = new RequestFailBean();
                    requestFailBean.setCustomMsg(e.getMessage());
                }
                onApiListener.onError(requestFailBean);
            }
        });
    }

    //获取键盘类型
    public Integer getKeyboardInputType() {
        // Returns the value that saveConfig stored through MmkvUtils.updateKeyboardInputType.
        return MmkvUtils.getKeyboardInputType();
    }

}
