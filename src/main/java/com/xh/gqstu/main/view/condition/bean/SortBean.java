/*
 * Starts as the custom tab with id "-1" and an empty name and tag code. tagCode and ids never
 * become null through their setters, which turn null into "" and a new empty list; id and
 * categoryName store whatever is given, null included. The numeric ids and both counts default to
 * 0. Serializable because it travels inside OffLineSelectionsBean.
 */
package com.xh.gqstu.main.view.condition.bean;

import com.xh.common.consts.TabSortEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The picked entry of the category drawer: a custom category (id, "-1" for all), a textbook
 * catalog, or a knowledge point (tagCode). Travels inside OffLineSelectionsBean, so Serializable.
 */
public class SortBean implements Serializable {
    private String id = "-1";
    private String categoryName = "";
    private String tagCode = "";
    private TabSortEnum tabSortType = TabSortEnum.TAB_SORT_CUSTOM;
    /** Catalog ids matched as a group (CatalogId in ids); empty for a single id. */
    private List<String> ids = new ArrayList<>();
    /**
     * Zero until set; nothing here checks that a catalog pick carries a real grade, textbook or
     * subject.
     */
    private int gradeId;
    private int textbookId;
    private int subjectId;
    private int offLineQuestionCount;
    private int onLineQuestionCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getTagCode() {
        return tagCode;
    }

    public void setTagCode(String tagCode) {
        // Null becomes "", so getTagCode can be tested for emptiness without a null check.
        this.tagCode = tagCode == null ? "" : tagCode;
    }

    public TabSortEnum getTabSortType() {
        return tabSortType;
    }

    public void setTabSortType(TabSortEnum tabSortType) {
        this.tabSortType = tabSortType;
    }

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        // Null becomes a new empty list; a non-null list is stored as is, so later changes to it
        // show here.
        this.ids = ids == null ? new ArrayList<>() : ids;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public int getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(int textbookId) {
        this.textbookId = textbookId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getOffLineQuestionCount() {
        return offLineQuestionCount;
    }

    public void setOffLineQuestionCount(int offLineQuestionCount) {
        this.offLineQuestionCount = offLineQuestionCount;
    }

    public int getOnLineQuestionCount() {
        return onLineQuestionCount;
    }

    public void setOnLineQuestionCount(int onLineQuestionCount) {
        this.onLineQuestionCount = onLineQuestionCount;
    }
}
