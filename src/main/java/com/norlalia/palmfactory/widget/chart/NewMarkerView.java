/*
 * Shows a chart marker for a highlighted entry. refreshContent writes the entry's data object as
 * the date and its Y value, truncated to an int, as the new-user count. It also passes the entry's
 * X and a formatted value to an optional callback. The offsets lift the marker by its own height,
 * and getOffsetRight also shifts it left by its own width.
 */
package com.norlalia.palmfactory.widget.chart;

import android.content.Context;
import android.widget.TextView;

import com.emfg.dddsales.R;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

public class NewMarkerView extends MarkerView {

    private TextView tvDate;
    private TextView tvValue;

    public NewMarkerView(Context context) {
        super(context, com.norlalia.palmfactory.R.layout.item_marker);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvValue = (TextView) findViewById(com.norlalia.palmfactory.R.id.tvValue);
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        String val = "";
        // Candle entries report their high; other entries report Y. Both are formatted with no
        // decimal places.
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            val = val + Utils.formatNumber(ce.getHigh(), 0, true);
        } else {
            val = val + Utils.formatNumber(e.getY(), 0, true);
        }
        // Every entry must carry a data object. A null one throws here when toString is called.
        tvDate.setText(e.getData().toString());
        // The cast truncates, so Y = 12.7 shows as 12. This can differ from the formatted value
        // sent to the callback.
        tvValue.setText(String.format("新增用户：%s", (int) e.getY()));
        if (callBack != null) {
            callBack.onCallBack(e.getX(), val);
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Moving up by the marker's height places its bottom edge at the highlighted point.
        return new MPPointF(0, -getHeight());
    }


    @Override
    public MPPointF getOffsetRight() {
        return new MPPointF(-getWidth(), -getHeight());
    }

    public interface CallBack {
        void onCallBack(float x, String y);
    }

    /**
     * Optional; when null, refreshContent only updates the text.
     */
    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
