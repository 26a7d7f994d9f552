/*
 * Row holder for swipeable rows: it looks up the row's SwipeRevealLayout once, when the holder is
 * built, so the adapter can bind swipe state without searching the view again.
 */
package com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe;

import android.view.View;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper;

public class SwipeAdapterHelper extends BaseAdapterHelper {

    private SwipeRevealLayout swipeRevealLayout;

    public SwipeAdapterHelper(View view) {
        super(view);

        swipeRevealLayout = view.findViewById(R.id.srlOption);
    }

    public SwipeRevealLayout getSwipeRevealLayout() {
        return swipeRevealLayout;
    }
}
