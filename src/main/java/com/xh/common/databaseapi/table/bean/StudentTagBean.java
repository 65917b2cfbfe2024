/*
 * A Serializable pair of tag code and tag name with getters and setters. toString returns the
 * name, so any view or adapter that prints the object shows the tag's name.
 */
package com.xh.common.databaseapi.table.bean;

import java.io.Serializable;

/**
 * A knowledge-point tag of a question.
 */
public class StudentTagBean implements Serializable {

    private String tagCode;
    private String tagName;

    public String getTagCode() {
        return tagCode;
    }

    public void setTagCode(String tagCode) {
        this.tagCode = tagCode;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    /** Tag views show this text. */
    @Override
    public String toString() {
        // A null name gives an empty string, so the word "null" never shows.
        return tagName == null ? "" : tagName;
    }
}
