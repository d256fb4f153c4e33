package com.alrodex.views;

/**
 * Items are addressed by index from 0 to getItemsCount() minus one.
 */
public interface WheelAdapter {

    /**
     * Gets text for the item
     *
     * @param index the item index
     * @return the item text
     */
    String getItem(int index);

    /**
     * @return the items count
     */
    int getItemsCount();

    /**
     * @return the maximum length of item text
     */
    int getMaximumLength();
}
