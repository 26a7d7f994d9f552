// Stand-in for MPAndroidChart (com.github.mikephil.charting): the chart's drawing area, which the
// stand-in charts do not draw; it only appears as a value-formatter parameter.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
