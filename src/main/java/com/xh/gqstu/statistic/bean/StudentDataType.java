package com.xh.gqstu.statistic.bean;

/** What a student's chart line shows. */
public enum StudentDataType {
    /** The student's score against the class average, per exam. */
    SCORE
}
