package com.norlalia.palmfactory.widget.recylerview.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * GridLayoutManager for a wrap_content grid inside a scroll view: with the height left open,
 * auto-measure lays out every row, so the grid takes the full height of its items.
 */
public class FullGridLayoutManager extends GridLayoutManager {

    public FullGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
