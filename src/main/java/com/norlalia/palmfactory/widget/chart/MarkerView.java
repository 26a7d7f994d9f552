package com.norlalia.palmfactory.widget.chart;

import android.content.Context;

import com.github.mikephil.charting.utils.MPPointF;

/**
 * Chart marker with a second offset, getOffsetRight(), for drawing near the chart's right edge
 * where the marker drawn at getOffset() would run past it.
 */
public class MarkerView extends com.github.mikephil.charting.components.MarkerView {

    public MarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }

    /** The offset used near the chart's right edge; the normal offset unless overridden. */
    public MPPointF getOffsetRight() {
        return getOffset();
    }
}
