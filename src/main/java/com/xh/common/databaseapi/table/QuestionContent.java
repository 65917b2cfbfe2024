/*
 * Holds one question's cached data as plain mutable fields, each read and written through its own
 * getter and setter with no checks or conversion. The String and List fields stay null and the int
 * fields stay 0 until set, so a field the reply left out cannot be told apart from a real 0 code.
 * Links to the parent and child questions are kept only as id strings (parentQuestionId,
 * sonQuestionIds), not as object references.
 */
package com.xh.common.databaseapi.table;

import com.xh.common.databaseapi.table.bean.StudentTagBean;

import java.util.List;

/**
 * Cached content of a question, as the server sends it, keyed by questionId.
 */
public class QuestionContent {

    /**
     * Stored exactly as given, with no trimming or format check, so lookups by this key must use
     * the same form.
     */
    private String questionId;
    private String newQuestionId;
    private String parentQuestionId;
    /**
     * Primitive int codes: an unset value reads as 0, never null.
     */
    private int subjectId;
    private int questionSystemType;
    private int questionUserType;
    /** 2 = child-layout question. */
    private int layoutType;
    /** Comma-separated child question ids. */
    private String sonQuestionIds;
    /** Stem (rich text). */
    private String content;
    private String answerContent;
    private String explainContent;
    /**
     * Kept as given; nothing here checks that the URL is present or non-empty.
     */
    private String fileListeningUrl;
    /** Knowledge-point tags. */
    private List<StudentTagBean> nodes;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getNewQuestionId() {
        return newQuestionId;
    }

    public void setNewQuestionId(String newQuestionId) {
        this.newQuestionId = newQuestionId;
    }

    public String getParentQuestionId() {
        return parentQuestionId;
    }

    public void setParentQuestionId(String parentQuestionId) {
        this.parentQuestionId = parentQuestionId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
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

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public String getSonQuestionIds() {
        return sonQuestionIds;
    }

    /**
     * Stored unparsed, so whoever reads the value has to split it on commas.
     */
    public void setSonQuestionIds(String sonQuestionIds) {
        this.sonQuestionIds = sonQuestionIds;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    public String getExplainContent() {
        return explainContent;
    }

    public void setExplainContent(String explainContent) {
        this.explainContent = explainContent;
    }

    public String getFileListeningUrl() {
        return fileListeningUrl;
    }

    public void setFileListeningUrl(String fileListeningUrl) {
        this.fileListeningUrl = fileListeningUrl;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's edits change this object's tags;
     * it may be null.
     */
    public List<StudentTagBean> getNodes() {
        return nodes;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up here too.
     */
    public void setNodes(List<StudentTagBean> nodes) {
        this.nodes = nodes;
    }
}
