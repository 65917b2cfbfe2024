/*
 * Carries the student's config reply as read-only state: feature switches, purview codes,
 * sincerity degrees, the mastery and wrong-reason label groups, student tags, school terms,
 * textbook-version rows and subject ids. Only getters are declared, so each value is whatever was
 * written into the field when the reply was parsed, and no method here changes it afterwards.
 * Entries the reply leaves out keep Java's defaults: null for the Integer, strings, objects and
 * lists, false for booleans, 0 for ints.
 */
package com.xh.common.networkapi.response;

import com.xh.common.databaseapi.table.bean.StudentTagBean;

import java.util.List;

/** The student's config, fetched at start: feature switches, labels, sincerity degrees, terms. */
public class ConfigResponse {

    /**
     * Boxed, so it is null when absent; unboxing it into an int without a null check throws
     * NullPointerException.
     */
    private Integer inputKeyboardType;
    /**
     * These switches are primitive, so a reply without one reads false, the same as an explicit
     * false.
     */
    private boolean classTrainPower;
    private boolean goodQuestionReplyPower;
    private boolean recognizeEduQuestionPower;
    private boolean photoSearchQuestionPower;
    private boolean offlineQuestion;
    private boolean recommendButtonPower;
    /** Whether the student subscribes; SubscribeStatusUtil reads it once stored (MmkvUtils.setSubscribed). */
    private boolean subscribed;
    /** Codes of the functions the student may use, e.g. "watch_first". */
    private List<String> purview;
    /**
     * Lists here are null rather than empty when the reply omits them, so check before iterating.
     */
    private List<UserDegree> userDegrees;
    private LabelInfoBean masteryInfo;
    private LabelInfoBean wrongLabelInfo;
    private String h5Url;
    private List<StudentTagBean> studentTagDtoList;
    /**
     * Typed as Object, so callers must check or cast whatever shape the parser produced.
     */
    private Object wrongQuestionHistoryResponse;
    private List<Object> recommendConfigList;
    private List<SchoolTerm> textBookSchoolTermList;
    private List<TextBookVersionCompareDto> textBookVersionCompareDTOS;
    private List<Integer> subjectIdList;

    public Integer getInputKeyboardType() {
        return inputKeyboardType;
    }

    public boolean isClassTrainPower() {
        return classTrainPower;
    }

    public boolean isGoodQuestionReplyPower() {
        return goodQuestionReplyPower;
    }

    public boolean isRecognizeEduQuestionPower() {
        return recognizeEduQuestionPower;
    }

    public boolean isPhotoSearchQuestionPower() {
        return photoSearchQuestionPower;
    }

    public boolean isOfflineQuestion() {
        return offlineQuestion;
    }

    public boolean isRecommendButtonPower() {
        return recommendButtonPower;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public List<String> getPurview() {
        return purview;
    }

    public List<UserDegree> getUserDegrees() {
        return userDegrees;
    }

    public LabelInfoBean getMasteryInfo() {
        return masteryInfo;
    }

    public LabelInfoBean getWrongLabelInfo() {
        return wrongLabelInfo;
    }

    public String getH5Url() {
        return h5Url;
    }

    public List<StudentTagBean> getStudentTagDtoList() {
        return studentTagDtoList;
    }

    public Object getWrongQuestionHistoryResponse() {
        return wrongQuestionHistoryResponse;
    }

    public List<Object> getRecommendConfigList() {
        return recommendConfigList;
    }

    public List<SchoolTerm> getTextBookSchoolTermList() {
        return textBookSchoolTermList;
    }

    public List<TextBookVersionCompareDto> getTextBookVersionCompareDTOS() {
        return textBookVersionCompareDTOS;
    }

    public List<Integer> getSubjectIdList() {
        return subjectIdList;
    }

    /** One sincerity ("诚拍") level: its name and how many photos a day it allows. */
    public static class UserDegree {
        /**
         * A missing photoCount reads 0, the same as a level that allows no photos.
         */
        private int degree;
        private String degreeName;
        private int photoCount;

        public int getDegree() {
            return degree;
        }

        public String getDegreeName() {
            return degreeName;
        }

        public int getPhotoCount() {
            return photoCount;
        }
    }

    /** Which textbook version a stage, grade and subject use. */
    public static class TextBookVersionCompareDto {
        /**
         * stage, grade and subjectId together pick a row; each reads 0 when omitted, so a lookup
         * for 0 also matches rows lacking that field.
         */
        private int stage;
        private int grade;
        private int subjectId;
        private int textBookVersion;

        public int getStage() {
            return stage;
        }

        public int getGrade() {
            return grade;
        }

        public int getSubjectId() {
            return subjectId;
        }

        public int getTextBookVersion() {
            return textBookVersion;
        }
    }
}
