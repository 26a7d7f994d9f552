package com.norlalia.palmfactory.widget.recylerview.manager;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * StaggeredGridLayoutManager for a wrap_content grid inside a scroll view: with the height left
 * open, auto-measure lays out every item, so the grid takes the full height of its items.
 */
public class FullStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public FullStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
