package com.norlalia.palmfactory.widget.pickview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.util.Arrays;

/**
 * A single wheel of text values. Each change of the selected value is reported with its text,
 * value (the same text) and index.
 */
public class PickValueView extends FrameLayout {

    public interface onSelectedChangeListener {
        void onSelected(PickValueView view, Object selectText, Object selectVal, Object selectId);
    }

    private final NumberPicker picker;
    private onSelectedChangeListener listener;

    public PickValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                if (listener != null) {
                    String text = numberPicker.getDisplayedValues()[newVal];
                    listener.onSelected(PickValueView.this, text, text, newVal);
                }
            }
        });
    }

    /** Fills the wheel with values and selects defaultValue (the first value if it is not among them). */
    public void setValueData(String[] values, String defaultValue) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(Math.max(0, Arrays.asList(values).indexOf(defaultValue)));
    }

    public void setOnSelectedChangeListener(onSelectedChangeListener listener) {
        this.listener = listener;
    }
}
