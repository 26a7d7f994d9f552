// Stand-in for IndicatorSeekBar's Indicator: the label above the thumb that shows the progress.
package com.warkiz.widget;

import android.view.View;

public class Indicator {

    private final View contentView;

    Indicator(View contentView) {
        this.contentView = contentView;
    }

    /** Holds the TextView with the id R.id.isb_progress. */
    public View getContentView() {
        return contentView;
    }
}
