package com.xh.common.databaseapi.table.bean;

import java.io.Serializable;

/**
 * A wrong-reason label of a collected question; label is the label name (as the tag dialog and the lists show it).
 */
public class WrongLabelDto implements Serializable {

    private String label;

    public WrongLabelDto() {
    }

    public WrongLabelDto(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
