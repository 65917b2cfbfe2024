/*
 * A chip's index, label text and selection flag; only the flag has a setter, so index and notes
 * stay as constructed.
 */
package com.xh.common.networkapi.response;

/** A selectable filter chip (Kotlin reads it as the property selected, Java as isSelected()). */
public class IndexDto {

    private int index;
    private String notes;
    private boolean selected;

    public IndexDto(int index, String notes) {
        this(index, notes, false);
    }

    public IndexDto(int index, String notes, boolean selected) {
        this.index = index;
        this.notes = notes;
        this.selected = selected;
    }

    public int getIndex() {
        return index;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * getSelected() and isSelected() read the same field; the two-argument constructor starts it
     * false.
     */
    public boolean getSelected() {
        return selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
