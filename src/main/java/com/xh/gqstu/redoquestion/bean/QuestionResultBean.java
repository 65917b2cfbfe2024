/*
 * Two plain int counters read and written through getters and setters; both start at 0, and
 * nothing keeps the right count within the total.
 */
package com.xh.gqstu.redoquestion.bean;

/** Objective (auto-marked) questions of a redo and how many of them were right. */
public class QuestionResultBean {
    private int notNeedProofreadCount;
    private int notNeedProofreadRightCount;

    public int getNotNeedProofreadCount() {
        return notNeedProofreadCount;
    }

    public void setNotNeedProofreadCount(int notNeedProofreadCount) {
        this.notNeedProofreadCount = notNeedProofreadCount;
    }

    public int getNotNeedProofreadRightCount() {
        return notNeedProofreadRightCount;
    }

    public void setNotNeedProofreadRightCount(int notNeedProofreadRightCount) {
        this.notNeedProofreadRightCount = notNeedProofreadRightCount;
    }
}
