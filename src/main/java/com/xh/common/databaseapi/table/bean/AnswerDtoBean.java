/*
 * Holds one answer record as mutable fields with getters and setters. Nested answers stay as raw
 * JSON text in studentAnswer, and child ids stay as one comma-separated string. getQuestionIds is
 * the only method that derives a value: it parses questionIdsString into a fresh list on each
 * call, so edits to that list never reach the stored string. Because the class is Serializable,
 * any field added to it must be of a serializable type.
 */
package com.xh.common.databaseapi.table.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A student's answer record of a question, kept as JSON in the question tables.
 */
public class AnswerDtoBean implements Serializable {

    private String questionId;
    /** JSON: child answers (AnswerDtoBean list), QTResultEntity list, or StuAnswerBean list for offline scans. */
    private String studentAnswer;
    /** Comma-separated child question ids. */
    private String questionIdsString;
    /**
     * A boxed Integer, unlike answerType, so an unset scene reads as null rather than 0.
     */
    private Integer scene;
    private int answerType;
    private List<String> categoryIdList;
    private String annotationUrl;
    /** Local path or URL of the annotation stroke file. */
    private String annotationContent;
    private String childrenUrl;
    private String correctedUrl;
    private String proofsUrl;
    /** 1 = offline scan. */
    private int scanOfflineType;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getStudentAnswer() {
        return studentAnswer;
    }

    public void setStudentAnswer(String studentAnswer) {
        this.studentAnswer = studentAnswer;
    }

    public String getQuestionIdsString() {
        return questionIdsString;
    }

    public void setQuestionIdsString(String questionIdsString) {
        this.questionIdsString = questionIdsString;
    }

    /** The child question ids from questionIdsString. */
    public List<String> getQuestionIds() {
        // A new list is built on every call, so callers may change it without touching
        // questionIdsString.
        List<String> ids = new ArrayList<>();
        // A null string gives an empty list rather than null.
        if (questionIdsString != null) {
            // Example: " 12, ,34," splits into " 12", " " and "34", because split drops trailing
            // empty strings; the blank piece is then skipped and the result is ["12", "34"].
            for (String id : questionIdsString.split(",")) {
                // Trimming before the emptiness test drops whitespace-only pieces, such as the gap
                // between two adjacent commas.
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    public Integer getScene() {
        return scene;
    }

    public void setScene(Integer scene) {
        this.scene = scene;
    }

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public List<String> getCategoryIdList() {
        return categoryIdList;
    }

    public void setCategoryIdList(List<String> categoryIdList) {
        this.categoryIdList = categoryIdList;
    }

    public String getAnnotationUrl() {
        return annotationUrl;
    }

    public void setAnnotationUrl(String annotationUrl) {
        this.annotationUrl = annotationUrl;
    }

    public String getAnnotationContent() {
        return annotationContent;
    }

    public void setAnnotationContent(String annotationContent) {
        this.annotationContent = annotationContent;
    }

    public String getChildrenUrl() {
        return childrenUrl;
    }

    public void setChildrenUrl(String childrenUrl) {
        this.childrenUrl = childrenUrl;
    }

    public String getCorrectedUrl() {
        return correctedUrl;
    }

    public void setCorrectedUrl(String correctedUrl) {
        this.correctedUrl = correctedUrl;
    }

    public String getProofsUrl() {
        return proofsUrl;
    }

    public void setProofsUrl(String proofsUrl) {
        this.proofsUrl = proofsUrl;
    }

    public int getScanOfflineType() {
        return scanOfflineType;
    }

    public void setScanOfflineType(int scanOfflineType) {
        this.scanOfflineType = scanOfflineType;
    }
}
