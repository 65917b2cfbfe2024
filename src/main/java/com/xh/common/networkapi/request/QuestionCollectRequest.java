/*
 * A plain mutable bean sent as a request body: every field has a plain getter and setter, and no
 * method checks or derives anything. The boxed fields scene and subjectId can be null, while the
 * int and long fields default to 0. categoryIdList starts as an empty list, whereas answerDto and
 * wrongLabelDto start null.
 */
package com.xh.common.networkapi.request;

import com.xh.common.databaseapi.table.bean.AnswerDtoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of POST /api/v1/collect/student/{uid}/question: collect (1) or uncollect (2) one question.
 * The reply's data is the collect record's id (a number).
 */
public class QuestionCollectRequest {

    /**
     * A primitive int, so a request that never calls setCollect carries 0, which is neither of the
     * two documented values.
     */
    private int collect;
    /**
     * Boxed, so it stays null unless set, unlike the primitive fields.
     */
    private Integer scene;
    private String questionId;
    private Integer subjectId;
    /**
     * A long, unlike the boxed Integer subjectId; it defaults to 0 if never set.
     */
    private long studentId;
    private int questionSystemType;
    private int questionUserType;
    private AnswerDtoBean answerDto;
    private int entrance;
    private int repeatLearnJoin;
    private int masteryId;
    /**
     * Starts empty, not null, so callers can add to it through the getter without setting a list
     * first.
     */
    private List<String> categoryIdList = new ArrayList<>();
    /**
     * Starts null, and nothing here fills it; only setWrongLabelDto gives it a value.
     */
    private List<WrongLabel> wrongLabelDto;

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public Integer getScene() {
        return scene;
    }

    public void setScene(Integer scene) {
        this.scene = scene;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public Integer getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(Integer subjectId) {
        this.subjectId = subjectId;
    }

    public long getStudentId() {
        return studentId;
    }

    public void setStudentId(long studentId) {
        this.studentId = studentId;
    }

    public int getQuestionSystemType() {
        return questionSystemType;
    }

    public void setQuestionSystemType(int questionSystemType) {
        this.questionSystemType = questionSystemType;
    }

    public int getQuestionUserType() {
        return questionUserType;
    }

    public void setQuestionUserType(int questionUserType) {
        this.questionUserType = questionUserType;
    }

    public AnswerDtoBean getAnswerDto() {
        return answerDto;
    }

    public void setAnswerDto(AnswerDtoBean answerDto) {
        this.answerDto = answerDto;
    }

    public int getEntrance() {
        return entrance;
    }

    public void setEntrance(int entrance) {
        this.entrance = entrance;
    }

    public int getRepeatLearnJoin() {
        return repeatLearnJoin;
    }

    public void setRepeatLearnJoin(int repeatLearnJoin) {
        this.repeatLearnJoin = repeatLearnJoin;
    }

    public int getMasteryId() {
        return masteryId;
    }

    public void setMasteryId(int masteryId) {
        this.masteryId = masteryId;
    }

    /**
     * Returns the live list, not a copy, so adding to the returned list changes this request.
     */
    public List<String> getCategoryIdList() {
        return categoryIdList;
    }

    /**
     * Stores the given list itself, so later changes by the caller show up in the request. Passing
     * null replaces the initial empty list with null.
     */
    public void setCategoryIdList(List<String> categoryIdList) {
        this.categoryIdList = categoryIdList;
    }

    public List<WrongLabel> getWrongLabelDto() {
        return wrongLabelDto;
    }

    public void setWrongLabelDto(List<WrongLabel> wrongLabelDto) {
        this.wrongLabelDto = wrongLabelDto;
    }
}
