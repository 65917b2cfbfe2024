/*
 * Holds the filter of the online and "all" lists; unlike OffLineSelectionsBean it is not
 * Serializable. WrongBookSelector writes source, question types, mastery ids, reasons and the time
 * range into it in place, so subjectId, sortBean and tagList keep what the screen set.
 */
package com.xh.gqstu.main.view.condition.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter of the online and "all" question lists. Empty lists, appFrom 0 and a null timeInterval
 * mean "no condition"; a questionTypeList holding only 0 means all types.
 */
public class SelectionsBean {
    private Integer subjectId;
    private SortBean sortBean;
    /** [start, end) in ms; null for the whole semester. */
    private long[] timeInterval;
    /** Question source (scene); 0 for all. */
    private int appFrom;
    /**
     * The lists start empty, and setters store the list given without copying, so whoever holds
     * that list shares it with the bean.
     */
    private List<Integer> questionTypeList = new ArrayList<>();
    private List<Integer> masteryIdList = new ArrayList<>();
    private List<Integer> tagList = new ArrayList<>();
    /**
     * WrongBookSelector fills this with wrong-reason label names.
     */
    private List<String> wrongLabelIdList = new ArrayList<>();

    public Integer getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(Integer subjectId) {
        this.subjectId = subjectId;
    }

    public SortBean getSortBean() {
        return sortBean;
    }

    public void setSortBean(SortBean sortBean) {
        this.sortBean = sortBean;
    }

    public long[] getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(long[] timeInterval) {
        this.timeInterval = timeInterval;
    }

    public int getAppFrom() {
        return appFrom;
    }

    /**
     * The drawer's sources use 1 to 5 and 7; the drawer writes 0 when no source is picked.
     */
    public void setAppFrom(int appFrom) {
        this.appFrom = appFrom;
    }

    public List<Integer> getQuestionTypeList() {
        return questionTypeList;
    }

    public void setQuestionTypeList(List<Integer> questionTypeList) {
        this.questionTypeList = questionTypeList;
    }

    public List<Integer> getMasteryIdList() {
        return masteryIdList;
    }

    public void setMasteryIdList(List<Integer> masteryIdList) {
        this.masteryIdList = masteryIdList;
    }

    public List<Integer> getTagList() {
        return tagList;
    }

    public void setTagList(List<Integer> tagList) {
        this.tagList = tagList;
    }

    public List<String> getWrongLabelIdList() {
        return wrongLabelIdList;
    }

    public void setWrongLabelIdList(List<String> wrongLabelIdList) {
        this.wrongLabelIdList = wrongLabelIdList;
    }
}
