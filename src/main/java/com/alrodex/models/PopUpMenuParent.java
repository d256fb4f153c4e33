/*
 * A top-level filter row that holds its submenu rows. itemValue, checked, needUseValue and
 * position can only be set here. The name and the submenu list can be both set and read.
 */
package com.alrodex.models;

import java.util.List;

/**
 * Row of the filter menu with its submenu.
 */
public class PopUpMenuParent {
    private String itemName;
    private String itemValue;
    private boolean checked;
    private boolean needUseValue;
    private int position;
    private List<PopUpMenuChild> menuChild;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setNeedUseValue(boolean needUseValue) {
        this.needUseValue = needUseValue;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<PopUpMenuChild> getMenuChild() {
        return menuChild;
    }

    public void setMenuChild(List<PopUpMenuChild> menuChild) {
        // Stores the caller's list itself, not a copy, so later changes to that list show through
        // getMenuChild. It is null until set.
        this.menuChild = menuChild;
    }
}
