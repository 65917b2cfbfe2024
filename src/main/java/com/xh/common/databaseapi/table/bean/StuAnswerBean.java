package com.xh.common.databaseapi.table.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The answer images of one question of an offline scan (an element of AnswerDtoBean.studentAnswer).
 */
public class StuAnswerBean implements Serializable {

    private String questionId;
    private List<String> answerUrlList;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public List<String> getAnswerUrlList() {
        return answerUrlList;
    }

    public void setAnswerUrlList(List<String> answerUrlList) {
        this.answerUrlList = answerUrlList;
    }
}
