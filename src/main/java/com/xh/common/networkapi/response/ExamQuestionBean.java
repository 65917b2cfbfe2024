/*
 * Extends QuestionBean with the state of one answered exam question: content types, display state,
 * indexes, the student's answer images and text, scores, result, collect flag, subject, a
 * QTQuestion and son questions. Each field has a plain getter and setter with no checks, so values
 * pass through unchanged. sonQuestions holds this same type, so a parent and each of its sons keep
 * their own score and result.
 */
package com.xh.common.networkapi.response;

import com.xh.common.bean.QuestionBean;
import com.xh.questiontype.bean.QTQuestion;

import java.util.List;

/** One question of a class-practice exam (stem, son ids etc. from QuestionBean), with the student's answer, score and result. */
public class ExamQuestionBean extends QuestionBean {

    private int stemContentType;
    private int explainContentType;
    /** 1 = answer images expanded, 0 = collapsed. */
    private int pictureState;
    private int parentIndex;
    private int questionIndex;
    private List<String> answerUrlList;
    private List<String> answersContent;
    /** Type of the answer record made when collecting: 2 = the replies inline as JSON (1 = a file path). */
    private Integer answersContentType = 2;
    /**
     * Doubles, so fractional marks survive, e.g. score 3.5 of maxScore 5; both start at 0.0.
     */
    private double maxScore;
    private double score;
    /** 0 = wrong, 1 = right. */
    private int result;
    /**
     * Exposed as isCollected() and setCollected(), the JavaBean pair for a boolean property named
     * collected.
     */
    private boolean isCollected;
    private int subjectId;
    private QTQuestion question;
    /**
     * Null until set; the getter hands back the stored list itself, so changes made through it
     * alter this bean.
     */
    private List<ExamQuestionBean> sonQuestions;

    public int getStemContentType() {
        return stemContentType;
    }

    public void setStemContentType(int stemContentType) {
        this.stemContentType = stemContentType;
    }

    public int getExplainContentType() {
        return explainContentType;
    }

    public void setExplainContentType(int explainContentType) {
        this.explainContentType = explainContentType;
    }

    public int getPictureState() {
        return pictureState;
    }

    public void setPictureState(int pictureState) {
        this.pictureState = pictureState;
    }

    public int getParentIndex() {
        return parentIndex;
    }

    public void setParentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public List<String> getAnswerUrlList() {
        return answerUrlList;
    }

    public void setAnswerUrlList(List<String> answerUrlList) {
        this.answerUrlList = answerUrlList;
    }

    public List<String> getAnswersContent() {
        return answersContent;
    }

    public void setAnswersContent(List<String> answersContent) {
        this.answersContent = answersContent;
    }

    public Integer getAnswersContentType() {
        return answersContentType;
    }

    public void setAnswersContentType(Integer answersContentType) {
        this.answersContentType = answersContentType;
    }

    public double getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(double maxScore) {
        this.maxScore = maxScore;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public boolean isCollected() {
        return isCollected;
    }

    public void setCollected(boolean collected) {
        isCollected = collected;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public QTQuestion getQuestion() {
        return question;
    }

    public void setQuestion(QTQuestion question) {
        this.question = question;
    }

    public List<ExamQuestionBean> getSonQuestions() {
        return sonQuestions;
    }

    public void setSonQuestions(List<ExamQuestionBean> sonQuestions) {
        this.sonQuestions = sonQuestions;
    }
}
