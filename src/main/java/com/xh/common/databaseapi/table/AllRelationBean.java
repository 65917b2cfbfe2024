/*
 * Holds one combination of stage, subject, grade and textbook version, with the id and display
 * name of each. DictionaryHelper stores these rows, builds primaryKeyId from the four ids when it
 * is missing, and reads the id getters to collapse query results per id.
 */
package com.xh.common.databaseapi.table;

/**
 * A stage / subject / grade / textbook-version relation: a row of table AllRelationBean_v1.
 */
public class AllRelationBean {

    /**
     * When null at save time, DictionaryHelper sets it to stageId_subjectId_gradeId_textVersionId.
     * Two rows with the same four ids therefore replace each other.
     */
    private String primaryKeyId;
    private int stageId;
    private String stageName;
    private int subjectId;
    private String subjectName;
    private int gradeId;
    private String gradeName;
    /**
     * DictionaryHelper.distinct reads this id for any key that is not the stage, subject or grade
     * property.
     */
    private int textVersionId;
    private String textVersionName;

    public String getPrimaryKeyId() {
        return primaryKeyId;
    }

    public void setPrimaryKeyId(String primaryKeyId) {
        this.primaryKeyId = primaryKeyId;
    }

    public int getStageId() {
        return stageId;
    }

    public void setStageId(int stageId) {
        this.stageId = stageId;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public int getTextVersionId() {
        return textVersionId;
    }

    public void setTextVersionId(int textVersionId) {
        this.textVersionId = textVersionId;
    }

    public String getTextVersionName() {
        return textVersionName;
    }

    public void setTextVersionName(String textVersionName) {
        this.textVersionName = textVersionName;
    }
}
