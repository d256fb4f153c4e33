package com.alrodex.models;

/**
 * Preselection of the filter menu. parentPosition stays 0 when no child matches.
 */
public class DefaultMenu {
    private String childString;
    private int parentPosition;

    public String getChildString() {
        return childString;
    }

    public void setChildString(String childString) {
        this.childString = childString;
    }

    public int getParentPosition() {
        return parentPosition;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }
}
