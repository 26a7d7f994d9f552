// Stand-in for haibin CalendarView (com.haibin.calendarview): the month view used when the layout
// names none: a filled circle behind the selected day, today in its own colour.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

final class DefaultMonthView extends MonthView {

    private int radius;

    DefaultMonthView(Context context) {
        super(context);
    }

    @Override
    protected void onPreviewHook() {
        radius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
    }

    @Override
    protected void onLoopStart(int x, int y) {
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, radius, mSelectedPaint);
        return false;
    }

    /**
     * Draws nothing here, while the library's default month view marks days that carry a scheme.
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
    }

    /**
     * Draws no lunar text, unlike the library's default view.
     */
    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        String day = String.valueOf(calendar.getDay());
        float cx = x + mItemWidth / 2f;
        float baseline = y + mTextBaseLine;
        if (calendar.isCurrentDay()) {
            canvas.drawText(day, cx, baseline, mCurDayTextPaint);
        } else if (!calendar.isCurrentMonth() || onCalendarIntercept(calendar)) {
            canvas.drawText(day, cx, baseline, mOtherMonthTextPaint);
        } else {
            canvas.drawText(day, cx, baseline, mCurMonthTextPaint);
        }
    }
}
