/*
 * A submenu row made of a label, the value ordered by, a checked flag and needUseValue.
 * needUseValue has a setter but no getter.
 */
package com.alrodex.models;

/**
 * Row of a filter submenu. itemValue is what the list is ordered by.
 */
public class PopUpMenuChild {
    private String itemName;
    private String itemValue;
    /**
     * Setting this flag changes only this row. No sibling row is unchecked here.
     */
    private boolean checked;
    private boolean needUseValue;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setNeedUseValue(boolean needUseValue) {
        this.needUseValue = needUseValue;
    }
}
