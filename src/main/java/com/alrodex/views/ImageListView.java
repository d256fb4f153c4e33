/*
 * A FrameLayout whose loadImages method takes image strings but has an empty body.
 */
package com.alrodex.views;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;

public class ImageListView extends FrameLayout {

    public ImageListView(Context context) {
        super(context);
    }

    public void loadImages(List<String> images){

    }

}
