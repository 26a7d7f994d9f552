package com.norlalia.palmfactory.widget.chart;

import android.content.Context;

import com.github.mikephil.charting.utils.MPPointF;

/**
 * Chart marker that keeps inside the chart: near the right edge, where the marker drawn at
 * getOffset() would run past it, it is drawn at getOffsetRight() instead.
 */
public class MarkerView extends com.github.mikephil.charting.components.MarkerView {

    public MarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }

    /** The offset used near the chart's right edge; the normal offset unless overridden. */
    public MPPointF getOffsetRight() {
        return getOffset();
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF offset = getOffset();
        if (getChartView() != null && posX + offset.x + getWidth() > getChartView().getWidth()) {
            return getOffsetRight();
        }
        return offset;
    }
}
