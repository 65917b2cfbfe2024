/*
 * Holds the signed-in student's profile as plain mutable fields behind getters and setters, with
 * no checks on any value. The id is a boxed Long and reads as null until set, while the int and
 * boolean fields fall back to 0 and false. A missing level therefore shows as 0, which is outside
 * the documented 1..5 range.
 */
package com.xh.common.databaseapi.table;

import java.util.List;

/**
 * The signed-in student, as the server sends it; the table holds only the current student.
 */
public class UserInfoBean {

    /**
     * Boxed so that an unset id can be told apart as null.
     */
    private Long studentId;
    private String studentName;
    private String className;
    private String schoolName;
    /** Honesty level 1..5. */
    private int sincerityDegree;
    /**
     * Stored and returned by reference, with no copy, and may be null.
     */
    private List<Integer> subjectIdList;
    private boolean customer;
    private boolean zheEduHighSchool;
    /** The grade's dictionary id (paramType grade). */
    private int grade;

    public Long getStudentId() {
        return studentId;
    }

    public void setStudentId(Long studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getSincerityDegree() {
        return sincerityDegree;
    }

    public void setSincerityDegree(int sincerityDegree) {
        this.sincerityDegree = sincerityDegree;
    }

    public List<Integer> getSubjectIdList() {
        return subjectIdList;
    }

    public void setSubjectIdList(List<Integer> subjectIdList) {
        this.subjectIdList = subjectIdList;
    }

    /**
     * Boolean getters use the is prefix, the bean naming for boolean properties.
     */
    public boolean isCustomer() {
        return customer;
    }

    public void setCustomer(boolean customer) {
        this.customer = customer;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public boolean isZheEduHighSchool() {
        return zheEduHighSchool;
    }

    public void setZheEduHighSchool(boolean zheEduHighSchool) {
        this.zheEduHighSchool = zheEduHighSchool;
    }
}
