// Stand-in for MPAndroidChart (com.github.mikephil.charting): one slice of a pie chart; the value is
// kept as the entry's y.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class PieEntry extends Entry {

    private final String label;

    public PieEntry(float value, String label, Object data) {
        super(0f, value, data);
        this.label = label;
    }

    /** The icon is not kept: the stand-in charts draw nothing. */
    public PieEntry(float value, String label, Drawable icon, Object data) {
        this(value, label, data);
    }

    public String getLabel() {
        return label;
    }
}
