// Stand-in for MPAndroidChart (com.github.mikephil.charting): the view a chart shows at a selected
// value.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public interface IMarker {

    /** Where the marker sits relative to the selected point. */
    MPPointF getOffset();

    /** Fills the marker with the selected entry. */
    void refreshContent(Entry e, Highlight highlight);
}
