/*
 * Builds, in code, a popup with a button bar over three NumberPicker wheels for year, month and
 * day. The Builder collects texts, colors, sizes, the year range and the opening date, and build()
 * hands them to the private constructor, which creates and wires the views. Whenever the year or
 * month wheel moves, updateDays() resets the day wheel's maximum to that month's length. Confirm
 * reads the three wheels, closes the popup, then gives the listener the date both as numbers and
 * as "yyyy-MM-dd" text.
 */
package com.norlalia.palmfactory.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A bottom popup with year, month and day wheels and cancel / confirm buttons. Confirm reports
 * the chosen date (month 1-based) and its "yyyy-MM-dd" text, then closes the popup.
 */
public class DatePickerPopWin extends PopupWindow {

    public interface OnDatePickedListener {
        void onDatePickCompleted(int year, int month, int day, String dateDesc);
    }

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    private DatePickerPopWin(final Builder builder) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Context context = builder.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        TextView cancel = button(context, builder.textCancel, builder.colorCancel, builder.btnTextSize);
        TextView confirm = button(context, builder.textConfirm, builder.colorConfirm, builder.btnTextSize);
        View space = new View(context);
        bar.addView(cancel);
        // A zero-width view with weight 1 takes the spare width, pushing cancel to the left edge
        // and confirm to the right.
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirm);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        yearPicker = picker(context, builder.viewTextSize);
        monthPicker = picker(context, builder.viewTextSize);
        dayPicker = picker(context, builder.viewTextSize);
        for (NumberPicker picker : new NumberPicker[]{yearPicker, monthPicker, dayPicker}) {
            // Width 0 with weight 1 gives the three wheels equal thirds of the row.
            wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels);

        // Starts as now, so it stays today when dateChose is null or not in "yyyy-MM-dd" form and
        // parsing throws.
        Calendar chosen = Calendar.getInstance();
        try {
            chosen.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(builder.dateChose));
        } catch (Exception e) {
            // No or unreadable date: open on today.
        }
        // minYear and maxYear stay 0 unless set on the Builder; the opening year is meant to fall
        // inside them.
        yearPicker.setMinValue(builder.minYear);
        yearPicker.setMaxValue(builder.maxYear);
        yearPicker.setValue(chosen.get(Calendar.YEAR));
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar months count from 0 and the wheel from 1, so March (2) shows as 3.
        monthPicker.setValue(chosen.get(Calendar.MONTH) + 1);
        dayPicker.setMinValue(1);
        // The day maximum is set before the day value, so the value is held to the real length of
        // the opening month, e.g. 31 for March.
        updateDays();
        dayPicker.setValue(chosen.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener monthChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        // Both wheels share one listener, since the year decides February's length too.
        yearPicker.setOnValueChangedListener(monthChanged);
        monthPicker.setOnValueChangedListener(monthChanged);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = yearPicker.getValue();
                int month = monthPicker.getValue();
                int day = dayPicker.getValue();
                dismiss();
                // With year 2020, month 3 and day 5 the text is "2020-03-05"; Locale.US keeps the
                // digits ASCII whatever the device language.
                builder.listener.onDatePickCompleted(year, month, day,
                        String.format(Locale.US, "%d-%02d-%02d", year, month, day));
            }
        });

        setContentView(root);
        setFocusable(true);
        setOutsideTouchable(true);
        // Focusable and outside-touchable with a background set, so back or a touch outside closes
        // the popup; transparent lets the white root show.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Limits the day wheel to the length of the chosen month. */
    private void updateDays() {
        Calendar month = Calendar.getInstance();
        // clear() drops the current time and date fields, so only the year, month and day 1 set
        // next decide the month.
        month.clear();
        month.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        // For year 2020 and month 2 this is 29; for 2021 and month 2 it is 28.
        dayPicker.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private static TextView button(Context context, String text, int color, int textSize) {
        TextView button = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        button.setPadding(padding, padding, padding, padding);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(textSize);
        return button;
    }

    private static NumberPicker picker(Context context, int textSize) {
        NumberPicker picker = new NumberPicker(context);
        // Keeps focus off the wheel's inner text field, so values are picked by scrolling rather
        // than typed.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads to two digits: month 3 shows "03"; four-digit years are unchanged.
                return String.format(Locale.US, "%02d", value);
            }
        });
        // NumberPicker.setTextSize exists only from API 29 and takes pixels, so the sp size is
        // converted; older devices keep the default size.
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics()));
        }
        return picker;
    }

    /** Shows the popup at the bottom of activity's window. */
    public void showPopWin(Activity activity) {
        // The decor view only supplies the window to attach to; Gravity.BOTTOM with zero offsets
        // sets the popup at the window's bottom edge.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * The context and listener are required; the other settings keep Java defaults (null texts,
     * zero sizes, colors and years) unless set.
     */
    public static class Builder {
        private final Context context;
        private final OnDatePickedListener listener;
        private String textConfirm;
        private String textCancel;
        private int btnTextSize;
        private int viewTextSize;
        private int colorConfirm;
        private int colorCancel;
        private int minYear;
        private int maxYear;
        private String dateChose;

        public Builder(Context context, OnDatePickedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder textConfirm(String textConfirm) {
            this.textConfirm = textConfirm;
            return this;
        }

        public Builder textCancel(String textCancel) {
            this.textCancel = textCancel;
            return this;
        }

        public Builder btnTextSize(int btnTextSize) {
            this.btnTextSize = btnTextSize;
            return this;
        }

        public Builder viewTextSize(int viewTextSize) {
            this.viewTextSize = viewTextSize;
            return this;
        }

        public Builder colorConfirm(int colorConfirm) {
            this.colorConfirm = colorConfirm;
            return this;
        }

        public Builder colorCancel(int colorCancel) {
            this.colorCancel = colorCancel;
            return this;
        }

        public Builder minYear(int minYear) {
            this.minYear = minYear;
            return this;
        }

        public Builder maxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        /** The date the wheels open on, "yyyy-MM-dd"; today when it does not parse. */
        public Builder dateChose(String dateChose) {
            this.dateChose = dateChose;
            return this;
        }

        public DatePickerPopWin build() {
            return new DatePickerPopWin(this);
        }
    }
}
