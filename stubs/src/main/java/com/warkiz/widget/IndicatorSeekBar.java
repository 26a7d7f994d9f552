// Stand-in for IndicatorSeekBar: a bar that shows a progress between min and max, with an
// indicator above the thumb showing the value. Built in code; the indicator's TextView carries
// the app's R.id.isb_progress (stubs/src/main/res/values/isb.xml).
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IndicatorSeekBar extends LinearLayout {

    private final TextView label;
    private final Indicator indicator;
    private final View bar;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int thumbRadius;
    private float min = 0;
    private float max = 100;
    private float progress = 0;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        // The attributes go only to LinearLayout, so isb_ settings in XML such as min, max or
        // progress are not read in this stub, unlike IndicatorSeekBar, which applies them; the bar
        // always starts at min 0, max 100 and progress 0 until the setters run.
        super(context, attrs);
        setOrientation(VERTICAL);
        thumbRadius = SizeUtils.dp2px(context, 7);
        label = new TextView(context);
        label.setId(getResources().getIdentifier("isb_progress", "id", context.getPackageName()));
        indicator = new Indicator(label);
        bar = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawBar(canvas, getWidth(), getHeight());
            }
        };
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, thumbRadius * 2 + SizeUtils.dp2px(context, 4)));
        showProgress();
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
        setProgress(progress);
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
        setProgress(progress);
    }

    /** Kept within min..max. */
    public void setProgress(float progress) {
        this.progress = Math.max(min, Math.min(max, progress));
        showProgress();
    }

    private void showProgress() {
        label.setText(String.valueOf(Math.round(progress)));
        bar.invalidate();
        requestLayout();
    }

    /** Where the thumb's centre is along the bar. */
    private float thumbX(int width) {
        float fraction = max > min ? (progress - min) / (max - min) : 0;
        return thumbRadius + fraction * (width - 2 * thumbRadius);
    }

    private void drawBar(Canvas canvas, int width, int height) {
        float x = thumbX(width);
        float y = height / 2f;
        paint.setStrokeWidth(SizeUtils.dp2px(getContext(), 2));
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(thumbRadius, y, width - thumbRadius, y, paint);
        paint.setColor(0xFF3D7EFF);
        canvas.drawLine(thumbRadius, y, x, y, paint);
        canvas.drawCircle(x, y, thumbRadius, paint);
    }

    /** Centres the indicator over the thumb, inside the view's bounds. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        float centre = bar.getLeft() + thumbX(bar.getWidth());
        float left = Math.max(0, Math.min(getWidth() - label.getWidth(), centre - label.getWidth() / 2f));
        label.setTranslationX(left - label.getLeft());
    }
}
