package com.xh.questiontype.bean;

/** One standard answer of a question (an element of QTQuestionContent.getAnswerFileList()); only counted. */
public class QTQuestionAnswer {
}
