// Stand-in for MPAndroidChart (com.github.mikephil.charting): a candle-stick entry, of which the app
// reads only the high.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private final float high;

    public CandleEntry(float x, float high) {
        super(x, high);
        this.high = high;
    }

    public float getHigh() {
        return high;
    }
}
