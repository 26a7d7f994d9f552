// Stand-in for MPAndroidChart (com.github.mikephil.charting): what chart data sets to all of its data
// sets at once.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.formatter.IValueFormatter;

public interface IDataSet {

    void setValueTextSize(float size);

    void setValueTextColor(int color);

    void setValueFormatter(IValueFormatter formatter);

    void setDrawValues(boolean enabled);
}
