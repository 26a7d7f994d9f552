/*
 * Fixes the swipe adapter's holder type to SwipeAdapterHelper, leaving subclasses to supply only
 * the item type and convert; both constructors just delegate.
 */
package com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe;

import android.content.Context;

import java.util.List;

public abstract class SwipeQuickAdapter<T> extends SwipeBaseQuickAdapter<T, SwipeAdapterHelper> {

    public SwipeQuickAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }


    public SwipeQuickAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }

}
