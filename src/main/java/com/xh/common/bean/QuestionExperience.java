/*
 * Holds the three parts of a question note as plain strings with getters and setters. It
 * implements Serializable so that OfflineQuestionSaveRequest can write it into a Parcel with
 * writeSerializable and read it back.
 */
package com.xh.common.bean;

import java.io.Serializable;

/**
 * A study note attached to a question: a handwriting file, text and an image (the handwriting's
 * thumbnail when there is handwriting).
 */
public class QuestionExperience implements Serializable {
    private String experienceNoteFile;
    private String experienceText;
    private String experienceUrl;

    public QuestionExperience() {
    }

    /**
     * Any of the three values may be null; each is stored as given.
     */
    public QuestionExperience(String experienceNoteFile, String experienceText, String experienceUrl) {
        this.experienceNoteFile = experienceNoteFile;
        this.experienceText = experienceText;
        this.experienceUrl = experienceUrl;
    }

    public String getExperienceNoteFile() {
        return experienceNoteFile;
    }

    public void setExperienceNoteFile(String experienceNoteFile) {
        this.experienceNoteFile = experienceNoteFile;
    }

    public String getExperienceText() {
        return experienceText;
    }

    public void setExperienceText(String experienceText) {
        this.experienceText = experienceText;
    }

    public String getExperienceUrl() {
        return experienceUrl;
    }

    public void setExperienceUrl(String experienceUrl) {
        this.experienceUrl = experienceUrl;
    }
}
