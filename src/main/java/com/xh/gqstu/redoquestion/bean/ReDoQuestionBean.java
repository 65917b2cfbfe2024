package com.xh.gqstu.redoquestion.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** One question to redo; goes to ReDoQuestionActivity inside an Intent. */
public class ReDoQuestionBean implements Serializable {
    private String questionId;
    private String parentQuestionId;
    /** The number shown for the question. */
    private int questionIndex;
    /** Where it was collected from (1 cloud homework, 2 question bank, 3 classroom ...). */
    private int scene;
    /** Sub-questions of a composite question, if the caller splits it. */
    private ArrayList<ReDoQuestionBean> sonQuestionData;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getParentQuestionId() {
        return parentQuestionId;
    }

    public void setParentQuestionId(String parentQuestionId) {
        this.parentQuestionId = parentQuestionId;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public ArrayList<ReDoQuestionBean> getSonQuestionData() {
        return sonQuestionData;
    }

    public void setSonQuestionData(ArrayList<ReDoQuestionBean> sonQuestionData) {
        this.sonQuestionData = sonQuestionData;
    }
}
