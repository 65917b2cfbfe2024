/*
 * Holds the offline list's filter: subject, picked category (SortBean), time range, mastery ids
 * and wrong reasons. It is Serializable, which needs SortBean to be Serializable as well.
 */
package com.xh.gqstu.main.view.condition.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Filter of the offline question list; passed between screens as a Serializable extra. */
public class OffLineSelectionsBean implements Serializable {
    /**
     * Integer, so null until set.
     */
    private Integer subjectId;
    private SortBean sortBean;
    /** [start, end) in ms; null for the whole semester. */
    private long[] timeInterval;
    /**
     * The lists start empty, so a new bean filters nothing; setters store the list they are given,
     * without copying. WrongBookOffLineSelector puts label names in wrongReasonList.
     */
    private List<Integer> masteryIdList = new ArrayList<>();
    /** Wrong-reason label ids. */
    private List<String> wrongReasonList = new ArrayList<>();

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

    public List<Integer> getMasteryIdList() {
        return masteryIdList;
    }

    public void setMasteryIdList(List<Integer> masteryIdList) {
        this.masteryIdList = masteryIdList;
    }

    public List<String> getWrongReasonList() {
        return wrongReasonList;
    }

    public void setWrongReasonList(List<String> wrongReasonList) {
        this.wrongReasonList = wrongReasonList;
    }
}
