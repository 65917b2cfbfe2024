/*
 * Stores one student result for one answer of a question: the reply, teacher data, marks and
 * display flags, plus, for multi-section questions, the chosen option and its mark. It has no
 * logic of its own; every field is reached through a plain getter and setter. QTDoingFactor reads
 * the section pair of every entry in a question's results to mark that question as a whole.
 */
package com.xh.questiontype.bean;

/** The student's result for one answer of a question (saved as JSON with Gson). */
public class QTResultEntity {
    /** Answer index within the question. */
    private int index;
    /** The reply: text (a choice, a blank), an image URL, or a handwriting file path. */
    private String stuReply;
    /**
     * The revise and correction strings are stored as given; nothing in this class parses or
     * checks them.
     */
    private String stuReviseData;
    private String tchCorrect;
    private String tchCorrectReviseData;
    /** 1 = right, 2 = wrong, 0 = not marked. */
    private byte proofreadResult;
    /**
     * No input-type values are defined here; the field defaults to 0.
     */
    private int inputType;
    private boolean showProofreadRed;
    /**
     * These flags default to false until set.
     */
    private boolean repeatRevise;
    private boolean tchRepeatRevise;
    private boolean showAnswerImg;
    private boolean seekHelp;
    /** Option chosen in a multi-section question; -1 = none chosen yet. */
    private int sectionIndex = -1;
    /** Result of that section: 1 = right, 2 = wrong, 0 = not marked. */
    private byte sectionProofreadResult;
    /**
     * Offsets of the answer image; both default to 0, and this class sets no unit for them.
     */
    private int answerImgLeftMargin;
    private int answerImgTopMargin;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getStuReply() {
        return stuReply;
    }

    public void setStuReply(String stuReply) {
        this.stuReply = stuReply;
    }

    public String getStuReviseData() {
        return stuReviseData;
    }

    public void setStuReviseData(String stuReviseData) {
        this.stuReviseData = stuReviseData;
    }

    public String getTchCorrect() {
        return tchCorrect;
    }

    public void setTchCorrect(String tchCorrect) {
        this.tchCorrect = tchCorrect;
    }

    public String getTchCorrectReviseData() {
        return tchCorrectReviseData;
    }

    public void setTchCorrectReviseData(String tchCorrectReviseData) {
        this.tchCorrectReviseData = tchCorrectReviseData;
    }

    public byte getProofreadResult() {
        return proofreadResult;
    }

    /**
     * Takes a byte, so Java callers using QTDoingFactor's int constants must narrow them, e.g.
     * (byte) QTDoingFactor.RESULT_RIGHT.
     */
    public void setProofreadResult(byte proofreadResult) {
        this.proofreadResult = proofreadResult;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    /** Whether the right/wrong mark is shown. */
    public boolean getShowProofreadRed() {
        return showProofreadRed;
    }

    public void setShowProofreadRed(boolean showProofreadRed) {
        this.showProofreadRed = showProofreadRed;
    }

    public boolean isRepeatRevise() {
        return repeatRevise;
    }

    public void setRepeatRevise(boolean repeatRevise) {
        this.repeatRevise = repeatRevise;
    }

    public boolean isTchRepeatRevise() {
        return tchRepeatRevise;
    }

    public void setTchRepeatRevise(boolean tchRepeatRevise) {
        this.tchRepeatRevise = tchRepeatRevise;
    }

    public boolean isShowAnswerImg() {
        return showAnswerImg;
    }

    public void setShowAnswerImg(boolean showAnswerImg) {
        this.showAnswerImg = showAnswerImg;
    }

    public boolean isSeekHelp() {
        return seekHelp;
    }

    public void setSeekHelp(boolean seekHelp) {
        this.seekHelp = seekHelp;
    }

    /**
     * QTDoingFactor marks the whole multi-section question wrong while any result still holds -1
     * here.
     */
    public int getSectionIndex() {
        return sectionIndex;
    }

    /**
     * Setting -1 returns the entry to the not-chosen state.
     */
    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    /**
     * Only 1 (QTDoingFactor.RESULT_RIGHT) counts as right there; 0 or 2 in any one result makes
     * the question wrong.
     */
    public byte getSectionProofreadResult() {
        return sectionProofreadResult;
    }

    public void setSectionProofreadResult(byte sectionProofreadResult) {
        this.sectionProofreadResult = sectionProofreadResult;
    }

    public int getAnswerImgLeftMargin() {
        return answerImgLeftMargin;
    }

    public void setAnswerImgLeftMargin(int answerImgLeftMargin) {
        this.answerImgLeftMargin = answerImgLeftMargin;
    }

    public int getAnswerImgTopMargin() {
        return answerImgTopMargin;
    }

    public void setAnswerImgTopMargin(int answerImgTopMargin) {
        this.answerImgTopMargin = answerImgTopMargin;
    }
}
