/*
 * Collects path templates for common endpoints, each filled in with String.format before a request
 * is sent. Most take one %s, placed after a users, user, student or studentId segment.
 * URL_OPTION_REASON takes two, and URL_SITUATION_STATISTIC takes three and already carries its
 * startTime and endTime query string, so its values are formatted in order: user, start, end. Some
 * constants share the very same string: URL_GET_REVIEW_STATE equals URL_REMOVE_REVIEW, and
 * URL_ADD_REVIEW, URL_COMPLETE_REVIEW and URL_REVIEW_LIST are identical, so changing one of these
 * paths leaves its twins as they were.
 */
package com.xh.common.networkapi;

/**
 * 公共接口
 */
public class NetworkConstant {
    /**
     * Private so the class only holds static constants and cannot be created from outside.
     */
    private NetworkConstant(){}
    //字典接口
    public static final String URL_DICTIONARIES = "/api/v1/config/%s/dictionaries";

    //获取用户的收藏题集
    public static final String URL_ALL_QUESTION_DATA = "/api/v1/collect/student/%s/questions/offline/online";

    //获取用户的配置信息
    public static final String URL_CONFIG_INFO = "/api/v1/config/student/%s/config/info";

    //导出题目接口
    //导出功能-直接下载
    public static final String URL_EXPORT_USER = "/api/v1/export/users/%s";
    //导出功能-题目列表
    public static final String URL_EXPORT_LIST = "/api/v1/export/users/%s/list";
    //导出功能-题目详情
    public static final String URL_EXPORT_DETAIL = "/api/v1/export/users/%s/detail";
    //用户向管理员发送消息
    public static final String URL_SEND_MAIL = "/api/v1/mail/users/%s";

    //检查用户搜题权限
    public static final String URL_SEARCH_QUESTION_CONTROL = "/api/v1/collect/student/%s/search/question/control";

    //重做练习提交
    public static final String URL_RE_DO_QUESTION_SUBMIT = "/api/v1/game/students/%s/redo/submit";

    //获取选项前置原因
    public static final String URL_OPTION_REASON = "/api/v1/question/users/%s/option/%s/reason";

    //获取申诉次数
    public static final String URL_GET_APPEAL_COUNT = "/api/v1/collect/user/%s/appeal/count";

    //提交申诉
    public static final String URL_APPEAL_SUBMIT = "/api/v1/collect/user/%s/appeal";

    //获取复习状态
    public static final String URL_GET_REVIEW_STATE = "/api/v1/repeat/learn/studentId/%s/status";

    //添加复习
    public static final String URL_ADD_REVIEW = "/api/v1/repeat/learn/studentId/%s";

    //删除复习
    public static final String URL_REMOVE_REVIEW = "/api/v1/repeat/learn/studentId/%s/status";

    //完成复习
    public static final String URL_COMPLETE_REVIEW = "/api/v1/repeat/learn/studentId/%s";

    // 实时掌握度
    public static final String URL_MASTERY_LEVEL = "/api/v1/statistics/user/%s/mastery/statistic";

    // 周统计
    public static final String URL_WEEK_STATISTIC = "/api/v1/statistics/user/%s/week/statistic";

    // 根据情况统计查询info
    public static final String URL_QUESTION_DETAIL = "/api/v1/repeat/learn/studentId/%s/question/detail";

    // 处理复习状态
    public static final String URL_HANDLE_REVIEW_NODE = "/api/v1/repeat/learn/studentId/%s/node";

    /**
     * 本期接口
     */
    public static final String URL_LECTURES_LIST = "/api/v1/lecture/user/%s/info";
    /**
     * 搜题错题接口
     */
    public static final String URL_WRONG_QUESTION_CONTROL_DATA = "/api/v1/collect/student/%s/questions/check";
    /**
     * 内容获取一道题的内容
     */
    public static final String URL_GET_QUESTION_CONTENT = "/api/v1/question/user/%s/content";
    /**
     * 获取是否有微课视频
     */
    public static final String URL_GET_MICRO_LECTURE_QUESTIONS = "/api/v1/lecture/users/%s/exist";

    // 爱学分情况统计
    public static final String URL_SITUATION_STATISTIC = "/api/v1/statistics/user/%s/learning/situation/statistic?startTime=%s&endTime=%s";

    // 推荐题目
    public static final String URL_RECOMMEND = "/api/v1/question/users/%s/recommend";

    /**
     * 复习备考
     */

    // 复习列表
    public static final String URL_REVIEW_LIST = "/api/v1/repeat/learn/studentId/%s";

    // 复习列表统计数据
    public static final String URL_REVIEW_STATISTICS = "/api/v1/repeat/learn/studentId/%s/statistics";

    // 历史错题
    public static final String URL_HISTORY_WRONG_QUESTIONS = "/api/v1/wrong/question/user/%s/infos";

    // 历史拍照
    public static final String URL_HISTORY_CLOUD_HOMEWORKS = "/api/v1/wrong/question/user/%s/homework/list";

    // 加入复习备考
    public static final String URL_ADD_REVIEW_BATCH = "/api/v1/repeat/learn/studentId/%s/batch";

    // 获取基础配置信息
    public static final String URL_GET_USER_INFO = "/api/v1/config/student/%s/info";

    // 错题上报
    public static final String URL_REPORT_ERROR = "/api/v1/question/user/%s/report/error";

}
