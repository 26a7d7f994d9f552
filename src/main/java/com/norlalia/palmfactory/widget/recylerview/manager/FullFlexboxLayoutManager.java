package com.norlalia.palmfactory.widget.recylerview.manager;

import android.content.Context;

import com.google.android.flexbox.FlexboxLayoutManager;

/**
 * FlexboxLayoutManager for tag lists inside a scroll view: with the height left open,
 * auto-measure lays out every line, so the list takes the full height of its tags. Callers
 * subclass it to turn off its own scrolling.
 */
public class FullFlexboxLayoutManager extends FlexboxLayoutManager {

    public FullFlexboxLayoutManager(Context context, int flexDirection, int flexWrap) {
        super(context, flexDirection, flexWrap);
    }
}
