/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves. Not the real
 * library: written for this project from its callers, with only the members they use.
 */
package com.lidroid.xutils.bitmap;

/**
 * Handed to BitmapLoadCallBack.onLoadCompleted. This stand-in keeps its settings in BitmapUtils,
 * so it carries none.
 */
public class BitmapDisplayConfig {
}
