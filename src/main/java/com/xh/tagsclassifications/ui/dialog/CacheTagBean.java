package com.xh.tagsclassifications.ui.dialog;

import java.util.List;

/** The tags of a question as picked in {@link TagDialogFragment}: subject, category, mastery, wrong reasons. */
public class CacheTagBean {
    private int subjectId;
    /** Id of the collect category. */
    private String sortId;
    /** Label id of the mastery level. */
    private int mastery;
    /** Names of the wrong-reason labels. */
    private List<String> wrongReasonList;
    private boolean addReview;

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getSortId() {
        return sortId;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public int getMastery() {
        return mastery;
    }

    public void setMastery(int mastery) {
        this.mastery = mastery;
    }

    public List<String> getWrongReasonList() {
        return wrongReasonList;
    }

    public void setWrongReasonList(List<String> wrongReasonList) {
        this.wrongReasonList = wrongReasonList;
    }

    public boolean isAddReview() {
        return addReview;
    }

    public void setAddReview(boolean addReview) {
        this.addReview = addReview;
    }
}
