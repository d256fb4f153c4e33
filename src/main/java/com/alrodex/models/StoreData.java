/*
 * Declares an empty type with no fields or methods, so instances carry no data.
 */
package com.alrodex.models;

public class StoreData {
    /* 商店数据 */
}
