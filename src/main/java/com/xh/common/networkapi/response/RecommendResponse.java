/*
 * Read-only holder of recommended question ids, each question with its parent's id, and the
 * exercise id.
 */
package com.xh.common.networkapi.response;

import java.util.List;

/** Recommended (similar) questions for practice, with the exercise they belong to. */
public class RecommendResponse {

    private List<String> questionIds;
    private List<RecommendQuestion> questions;
    /**
     * Primitive, so it reads 0 when the reply omits it.
     */
    private long exerciseId;

    public List<String> getQuestionIds() {
        return questionIds;
    }

    public List<RecommendQuestion> getQuestions() {
        return questions;
    }

    public long getExerciseId() {
        return exerciseId;
    }

    /**
     * Pairs a question id with its parent question's id; both are null when absent.
     */
    public static class RecommendQuestion {
        private String parentQuestionId;
        private String questionId;

        public String getParentQuestionId() {
            return parentQuestionId;
        }

        public String getQuestionId() {
            return questionId;
        }
    }
}
