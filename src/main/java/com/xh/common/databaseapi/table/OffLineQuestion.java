/*
 * Holds one offline question: its questionId key, subject, image URLs, review and appeal states,
 * timestamps, and mastery. It also keeps category, wrong-label and tag lists, the textbook and
 * catalog placement, and nested answer, offline-answer and experience objects.
 * OffLineQuestionHelper writes these rows by questionId with insert-or-replace, sorts them by
 * realCreateTime then createTime, uses the largest updateTime as the sync point, and matches
 * categoryIdList when deleting a category. Two transient flags carry list-screen selection state
 * alongside the stored data.
 */
package com.xh.common.databaseapi.table;

import com.xh.common.bean.OfflineQuestionAnswer;
import com.xh.common.bean.QuestionExperience;
import com.xh.common.databaseapi.table.bean.AnswerDtoBean;

import java.io.Serializable;
import java.util.List;

/**
 * An offline (photographed) question: a row of table OffLineQuestion keyed by questionId, also parsed
 * from the server's offline-question list.
 */
public class OffLineQuestion implements Serializable {

    /**
     * Primary key: OffLineQuestionHelper loads rows by it, and storing a question with an existing
     * id replaces that row.
     */
    private String questionId;
    private int subjectId;
    private String offlineUrl;
    private String updateOfflineUrl;
    /** 1 reviewed. */
    private int examineStatus;
    private int appealStatus;
    /**
     * OffLineQuestionHelper.getMaxUpdateTime returns the largest of these values as the point
     * where the incremental sync resumes.
     */
    private long updateTime;
    /**
     * Boxed Long, so it can be null; it only breaks ties between equal realCreateTime values in
     * the per-subject list.
     */
    private Long createTime;
    /**
     * Primary sort key, descending, of the per-subject list.
     */
    private long realCreateTime;
    private int masteryId;
    /**
     * The category delete matches these elements whole, so the id "1" does not select a row
     * holding only "12".
     */
    private List<String> categoryIdList;
    /**
     * Plain label strings here, whereas CollectQuestion holds WrongLabelDto objects.
     */
    private List<String> wrongLabelList;
    private List<Integer> tagList;
    private int grade;
    private int textBookVersion;
    private String bookId;
    private String catalogId;
    private String catalogName;
    private long lastRepeatLearnTime;
    private AnswerDtoBean answerDto;
    /**
     * Unlike CollectQuestion, this class also carries an OfflineQuestionAnswer. It is one more
     * non-null field whose type must be Serializable for Java serialization to succeed.
     */
    private OfflineQuestionAnswer offlineQuestionAnswer;
    private QuestionExperience questionExperience;
    /** Selection state of the list screens; not stored. */
    private transient boolean checked;
    /** Whether the item takes part in selection; not stored. */
    private transient boolean canChecked = true;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getOfflineUrl() {
        return offlineUrl;
    }

    public void setOfflineUrl(String offlineUrl) {
        this.offlineUrl = offlineUrl;
    }

    public String getUpdateOfflineUrl() {
        return updateOfflineUrl;
    }

    public void setUpdateOfflineUrl(String updateOfflineUrl) {
        this.updateOfflineUrl = updateOfflineUrl;
    }

    public int getExamineStatus() {
        return examineStatus;
    }

    public void setExamineStatus(int examineStatus) {
        this.examineStatus = examineStatus;
    }

    public int getAppealStatus() {
        return appealStatus;
    }

    public void setAppealStatus(int appealStatus) {
        this.appealStatus = appealStatus;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public long getRealCreateTime() {
        return realCreateTime;
    }

    public void setRealCreateTime(long realCreateTime) {
        this.realCreateTime = realCreateTime;
    }

    public int getMasteryId() {
        return masteryId;
    }

    public void setMasteryId(int masteryId) {
        this.masteryId = masteryId;
    }

    public List<String> getCategoryIdList() {
        return categoryIdList;
    }

    public void setCategoryIdList(List<String> categoryIdList) {
        this.categoryIdList = categoryIdList;
    }

    public List<String> getWrongLabelList() {
        return wrongLabelList;
    }

    public void setWrongLabelList(List<String> wrongLabelList) {
        this.wrongLabelList = wrongLabelList;
    }

    public List<Integer> getTagList() {
        return tagList;
    }

    public void setTagList(List<Integer> tagList) {
        this.tagList = tagList;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getTextBookVersion() {
        return textBookVersion;
    }

    public void setTextBookVersion(int textBookVersion) {
        this.textBookVersion = textBookVersion;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public long getLastRepeatLearnTime() {
        return lastRepeatLearnTime;
    }

    public void setLastRepeatLearnTime(long lastRepeatLearnTime) {
        this.lastRepeatLearnTime = lastRepeatLearnTime;
    }

    public AnswerDtoBean getAnswerDto() {
        return answerDto;
    }

    public void setAnswerDto(AnswerDtoBean answerDto) {
        this.answerDto = answerDto;
    }

    public OfflineQuestionAnswer getOfflineQuestionAnswer() {
        return offlineQuestionAnswer;
    }

    public void setOfflineQuestionAnswer(OfflineQuestionAnswer offlineQuestionAnswer) {
        this.offlineQuestionAnswer = offlineQuestionAnswer;
    }

    public QuestionExperience getQuestionExperience() {
        return questionExperience;
    }

    public void setQuestionExperience(QuestionExperience questionExperience) {
        this.questionExperience = questionExperience;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Returns the same value as isChecked; both accessor names read the one field.
     */
    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isCanChecked() {
        return canChecked;
    }

    /**
     * Only stores the flag; nothing in this class clears checked when canChecked is set to false.
     */
    public void setCanChecked(boolean canChecked) {
        this.canChecked = canChecked;
    }
}
