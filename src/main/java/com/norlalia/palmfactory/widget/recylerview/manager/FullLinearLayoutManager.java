package com.norlalia.palmfactory.widget.recylerview.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager for a wrap_content list inside a scroll view. Auto-measure (on by
 * default) lays out every item when the parent leaves the height open, so the list takes the full
 * height of its items and the scroll view scrolls it.
 */
public class FullLinearLayoutManager extends LinearLayoutManager {

    public FullLinearLayoutManager(Context context) {
        super(context);
    }

    public FullLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
