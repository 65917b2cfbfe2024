package com.xh.common.bean;

import com.xh.common.databaseapi.table.bean.StudentTagBean;
import com.xh.questiontype.bean.QTQuestion;
import com.xh.questiontype.bean.QTQuestionAnswer;
import com.xh.questiontype.bean.QTQuestionContent;

import java.util.List;

/**
 * A question as the question views show it: the cached content (filled by
 * QuestionUtils.toQuestionBean) plus list state, and the renderable QTQuestions built from it.
 */
public class QuestionBean extends QTQuestionContent {
    /** Question id. */
    private String questionId;
    /** Id of the corrected version of this question, if the question was revised. */
    private String newQuestionId;
    private String parentQuestionId;
    /** Where the question was collected from (CollectQuestion.scene); null when unknown. */
    private Integer scene;
    /** Subject id. */
    private int subjectType;
    /** Number shown before the question. */
    private int index;
    /** 2 = child-layout question whose son questions are listed in sonQuestionIds. */
    private int layoutType;
    /** Comma-separated son question ids. */
    private String sonQuestionIds;
    private int questionSystemType;
    private int questionUserType;
    /** Name of questionUserType from the dictionary. */
    private String questionUserTypeString;
    /** Stem (rich text). */
    private String stemContent;
    /** Standard answer (rich text). */
    private String answerContent;
    private String explainContent;
    /** Listening audio of the question. */
    private String fileListeningUrl;
    private List<QTQuestionAnswer> answerFileList;
    /** Knowledge-point tags. */
    private List<StudentTagBean> tagRelationBeans;
    private boolean hasMicroLecture;
    /** Answer and explanation are hidden. */
    private boolean closeAnswer;
    /** Renderable questions: the question itself first, then its son questions. */
    private List<QTQuestion> qtQuestionList;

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

    public Integer getScene() {
        return scene;
    }

    public void setScene(Integer scene) {
        this.scene = scene;
    }

    public int getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(int subjectType) {
        this.subjectType = subjectType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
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

    public void setSonQuestionIds(String sonQuestionIds) {
        this.sonQuestionIds = sonQuestionIds;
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

    public String getQuestionUserTypeString() {
        return questionUserTypeString;
    }

    public void setQuestionUserTypeString(String questionUserTypeString) {
        this.questionUserTypeString = questionUserTypeString;
    }

    public String getStemContent() {
        return stemContent;
    }

    public void setStemContent(String stemContent) {
        this.stemContent = stemContent;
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

    public List<QTQuestionAnswer> getAnswerFileList() {
        return answerFileList == null ? java.util.Collections.emptyList() : answerFileList;
    }

    public void setAnswerFileList(List<QTQuestionAnswer> answerFileList) {
        this.answerFileList = answerFileList;
    }

    public List<StudentTagBean> getTagRelationBeans() {
        return tagRelationBeans;
    }

    public void setTagRelationBeans(List<StudentTagBean> tagRelationBeans) {
        this.tagRelationBeans = tagRelationBeans;
    }

    public boolean getHasMicroLecture() {
        return hasMicroLecture;
    }

    public void setHasMicroLecture(boolean hasMicroLecture) {
        this.hasMicroLecture = hasMicroLecture;
    }

    public boolean isCloseAnswer() {
        return closeAnswer;
    }

    public void setCloseAnswer(boolean closeAnswer) {
        this.closeAnswer = closeAnswer;
    }

    /** Same flag as {@link #isCloseAnswer()}, for callers that read it as closeAnswer. */
    public boolean getCloseAnswer() {
        return closeAnswer;
    }

    public List<QTQuestion> getQtQuestionList() {
        return qtQuestionList;
    }

    public void setQtQuestionList(List<QTQuestion> qtQuestionList) {
        this.qtQuestionList = qtQuestionList;
    }
}
