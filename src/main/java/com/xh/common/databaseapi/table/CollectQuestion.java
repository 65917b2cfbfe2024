/*
 * Holds one collected question: the ids that identify it, where it came from, the collect state,
 * and several timestamps. It also carries the category, wrong-label and tag lists, the textbook
 * and catalog placement, the review time, and nested answer and experience objects. Every field is
 * a private member with a plain getter and setter and no checks, so any value can be set,
 * including null lists. Because the class implements Serializable, Java serialization writes the
 * nested lists and objects too.
 */
package com.xh.common.databaseapi.table;

import com.xh.common.bean.QuestionExperience;
import com.xh.common.databaseapi.table.bean.AnswerDtoBean;
import com.xh.common.databaseapi.table.bean.WrongLabelDto;

import java.io.Serializable;
import java.util.List;

/**
 * A collected (online) question of the student: a row of table CollectQuestion, also parsed from
 * the server's collected-question list. The local id is kept across syncs; questionId and subjectId
 * identify the row.
 */
public class CollectQuestion implements Serializable {

    /**
     * Boxed Long, so it can hold null, unlike the primitive fields, which default to 0.
     */
    private Long id;
    private String questionId;
    private int subjectId;
    /** Source: 1 cloud homework, 2 question boat, 3 classroom, 4 mock exam, 5 joint exam, 7 photo search. */
    private int scene;
    /** 1 collected, 2 removed. */
    private int collect;
    /**
     * A plain millisecond-style long with no conversion here; callers compare it with other stored
     * times.
     */
    private long updateTime;
    private long createTime;
    /**
     * Kept separately from createTime; the two are independent fields with no relation enforced in
     * this class.
     */
    private long realCreateTime;
    private int questionSystemType;
    private int questionUserType;
    private int masteryId;
    /**
     * If the column is stored as JSON through JsonConverters.StringListConverter, a missing or
     * unparsable value reads back as null rather than an empty list.
     */
    private List<String> categoryIdList;
    /**
     * JsonConverters.WrongLabelListConverter keeps only each element's label, so a list read back
     * through it holds WrongLabelDto objects built from the label alone.
     */
    private List<WrongLabelDto> wrongLabelList;
    /**
     * JsonConverters.whereListHolds filters integer lists such as this one by whole element, so
     * tag 1 does not match [12].
     */
    private List<Integer> tagList;
    private int grade;
    private int textBookVersion;
    private String bookId;
    private String catalogId;
    private String catalogName;
    /** Review-plan time; the question is in the plan while now is before it. */
    private long lastRepeatLearnTime;
    /** 1 = local annotation or tag edits not yet uploaded, 0 = uploaded. */
    private int uploadState;
    /**
     * Java serialization of a CollectQuestion throws NotSerializableException if this or any other
     * non-null object field has a type that is not Serializable.
     */
    private AnswerDtoBean answerDto;
    private QuestionExperience questionExperience;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    /**
     * Returns the raw code; the values are listed on the field, and nothing here checks the range.
     */
    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getRealCreateTime() {
        return realCreateTime;
    }

    public void setRealCreateTime(long realCreateTime) {
        this.realCreateTime = realCreateTime;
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

    public List<WrongLabelDto> getWrongLabelList() {
        return wrongLabelList;
    }

    public void setWrongLabelList(List<WrongLabelDto> wrongLabelList) {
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

    /**
     * Returns the stored time unchanged; deciding whether the question is in the review plan is
     * left to the caller's comparison with now.
     */
    public long getLastRepeatLearnTime() {
        return lastRepeatLearnTime;
    }

    public void setLastRepeatLearnTime(long lastRepeatLearnTime) {
        this.lastRepeatLearnTime = lastRepeatLearnTime;
    }

    public int getUploadState() {
        return uploadState;
    }

    /**
     * Only stores the flag; nothing here clears it after an upload.
     */
    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public AnswerDtoBean getAnswerDto() {
        return answerDto;
    }

    public void setAnswerDto(AnswerDtoBean answerDto) {
        this.answerDto = answerDto;
    }

    public QuestionExperience getQuestionExperience() {
        return questionExperience;
    }

    /**
     * Replaces the whole nested object; a null clears it.
     */
    public void setQuestionExperience(QuestionExperience questionExperience) {
        this.questionExperience = questionExperience;
    }
}
