/*
 * Fixes the holder type to BaseAdapterHelper, so subclasses name only the item type and implement
 * convert; both constructors pass straight through.
 */
package com.norlalia.palmfactory.module.base.adapters.quickadapter;

import android.content.Context;

import java.util.List;

public abstract class QuickAdapter<T> extends BaseQuickAdapter<T, BaseAdapterHelper> {

    public QuickAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }
}
