package com.xh.questiontype.bean;

import java.util.List;

/**
 * Content of a question as the question views read it. The app's question beans
 * (com.xh.common.bean.QuestionBean and its subclasses) implement it with their own fields.
 */
public abstract class QTQuestionContent {

    public abstract String getQuestionId();

    public abstract int getQuestionSystemType();

    /** Stem (HTML). */
    public abstract String getStemContent();

    /** Standard answer (HTML). */
    public abstract String getAnswerContent();

    /** Explanation (HTML). */
    public abstract String getExplainContent();

    /** Listening audio of the question; null or empty when it has none. */
    public abstract String getFileListeningUrl();

    /** Standard answers, one per answer blank or option. */
    public abstract List<QTQuestionAnswer> getAnswerFileList();
}
