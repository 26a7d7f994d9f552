/*
 * Draws month calendar day cells like the sibling month view, but always shows the day number,
 * including for today. A selected today and an unselected today both get a filled accent circle
 * with a white number. A selected other day gets no circle, only accent-colored text.
 * onPreviewHook computes the radius used by the circles, and the shared paints are reconfigured in
 * each branch before drawing.
 */
package com.norlalia.palmfactory.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.norlalia.palmfactory.R;

/**
 * 自定义MonthView
 */
public class SimpleMonthViewX extends MonthView {
    /**
     * 文字圆形选中的半径
     */
    private int mRadius;

    public SimpleMonthViewX(Context context) {
        super(context);
        //兼容硬件加速无效的代码
        setLayerType(View.LAYER_TYPE_SOFTWARE, mSelectedPaint);

        // Keeps day numbers at normal weight on all three text paints.
        mCurDayTextPaint.setFakeBoldText(false);
        mCurMonthTextPaint.setFakeBoldText(false);
        mOtherMonthTextPaint.setFakeBoldText(false);

    }

    @Override
    protected void onPreviewHook() {
        // Two fifths of the shorter cell side, with the division done first. A 70x90 cell gives 70
        // / 5 = 14, then 14 * 2 = 28.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        // Only matters for drawing with mSchemePaint, which onDrawScheme here does not do.
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {

        // cx and cy are the cell centre. For y = 200 and mItemHeight = 80, cy = 240.
        float baselineY = mTextBaseLine + y;
        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;

        // A selected cell that is also today is handled here first, so the unselected-today branch
        // only sees days that are not selected.
        if (isSelected) {
            if(calendar.isCurrentDay()){
                //选中且当天
                mSelectedPaint.setAntiAlias(true);
                // The shared paint is fully reset because other cells may have left a different
                // style or color on it.
                mSelectedPaint.setStyle(Paint.Style.FILL);
                mSelectedPaint.setStrokeWidth(2);
                mSelectedPaint.setColor(getResources().getColor(R.color.colorAccent));
                canvas.drawCircle((float) cx, (float) cy, mRadius, mSelectedPaint);

                mSelectTextPaint.setColor(getResources().getColor(R.color.color_FFFFFF));
                canvas.drawText(String.valueOf(calendar.getDay()), (float) cx, baselineY, mSelectTextPaint);
            }else{
                //选中且非当天，不画圆，只变颜色
                mSelectTextPaint.setColor(getResources().getColor(R.color.colorAccent));
                canvas.drawText(String.valueOf(calendar.getDay()), (float) cx, baselineY, mSelectTextPaint);
            }
        } else if (calendar.isCurrentDay()) {
            //当天但是没有选中的情况
            mSelectedPaint.setAntiAlias(true);
            // Same filled circle as a selected today, so today looks the same whether or not it is
            // selected. Only the text paint differs.
            mSelectedPaint.setStyle(Paint.Style.FILL);
            mSelectedPaint.setStrokeWidth(2);
            mSelectedPaint.setColor(getResources().getColor(R.color.colorAccent));
            canvas.drawCircle((float) cx, (float) cy, mRadius, mSelectedPaint);

            mCurDayTextPaint.setColor(getResources().getColor(R.color.color_FFFFFF));
            canvas.drawText(String.valueOf(calendar.getDay()), (float) cx, baselineY, mCurDayTextPaint);
        } else if (onCalendarIntercept(calendar)) {
            // Intercepted days use the other-month paint, ahead of the ordinary-day check.
            canvas.drawText(String.valueOf(calendar.getDay()), (float) cx, baselineY, mOtherMonthTextPaint);
        } else {
            //其他普通日期
            mCurDayTextPaint.setColor(getResources().getColor(R.color.primaryText));
            // The previous line restores mCurDayTextPaint from the white set for today. The number
            // itself uses the current-month or other-month paint.
            canvas.drawText(String.valueOf(calendar.getDay()), (float) cx, baselineY, calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {

    }

    /**
     * @param canvas     canvas
     * @param calendar   日历calendar
     * @param x          日历Card x起点坐标
     * @param y          日历Card y起点坐标
     * @param hasScheme hasScheme 非标记的日期
     * @return 是否继续绘制onDrawScheme
     * <p>
     * 因为重写了onDrawText，所以用不到这个方法了。
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // Returns false without drawing; all selection visuals come from onDrawText.
        return false;
    }

    @Override
    protected void onLoopStart(int x, int y) {
    }

}
