package com.xh.questiontype.bean;

/** A question as QTQuestionView shows it: its entity plus how to show it. */
public class QTQuestion {
    /** Question-bank scene: stem and standard answer, without the student's replies. */
    public static final int SCENE_QUESTION_BANK = 0;
    /** Default scene: stem, the student's replies with their marks, and the standard answer if shown. */
    public static final int SCENE_RESULT = 1;

    private QTQuestionEntity qtQuestionEntity;
    private boolean showAnswer;
    private int sceneType = SCENE_RESULT;
    /** 0 = student client. */
    private int clientType;
    /** Text size in sp; 0 = the view's default. */
    private int textSize;
    private float imgScale = 1f;

    public QTQuestionEntity getQTQuestionEntity() {
        return qtQuestionEntity;
    }

    public void setQTQuestionEntity(QTQuestionEntity qtQuestionEntity) {
        this.qtQuestionEntity = qtQuestionEntity;
    }

    public boolean isShowAnswer() {
        return showAnswer;
    }

    /** Same flag as {@link #isShowAnswer()}, for callers that use it as showAnswer. */
    public boolean getShowAnswer() {
        return showAnswer;
    }

    public void setShowAnswer(boolean showAnswer) {
        this.showAnswer = showAnswer;
    }

    public int getSceneType() {
        return sceneType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public float getImgScale() {
        return imgScale;
    }

    public void setImgScale(float imgScale) {
        this.imgScale = imgScale;
    }
}
