package com.xh.common.bean;

import java.io.Serializable;

/**
 * The answer a student attaches to an offline question: a handwriting file, text and an image
 * (the handwriting's thumbnail when there is handwriting).
 */
public class OfflineQuestionAnswer implements Serializable {
    private String answerNoteFile;
    private String answerText;
    private String answerUrl;

    public OfflineQuestionAnswer() {
    }

    public OfflineQuestionAnswer(String answerNoteFile, String answerText, String answerUrl) {
        this.answerNoteFile = answerNoteFile;
        this.answerText = answerText;
        this.answerUrl = answerUrl;
    }

    public String getAnswerNoteFile() {
        return answerNoteFile;
    }

    public void setAnswerNoteFile(String answerNoteFile) {
        this.answerNoteFile = answerNoteFile;
    }

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public String getAnswerUrl() {
        return answerUrl;
    }

    public void setAnswerUrl(String answerUrl) {
        this.answerUrl = answerUrl;
    }
}
