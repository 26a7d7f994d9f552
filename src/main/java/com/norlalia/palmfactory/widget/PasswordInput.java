/*
 * A numeric EditText capped at six characters, whose one TextWatcher passes each finished change
 * to an optional listener. The watcher reads the listener field on every change, so the listener
 * can be set or replaced at any time after construction.
 */
package com.norlalia.palmfactory.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Input for a 6-digit verification code: digits only, at most six, and every change reports the
 * text and its length to the TextLenChangeListener.
 */
public class PasswordInput extends AppCompatEditText {

    public interface TextLenChangeListener {
        void onTextLenChange(CharSequence text, int len);
    }

    private TextLenChangeListener textLenChangeListener;

    public PasswordInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // LengthFilter cuts typed or pasted text at six characters before it reaches the buffer,
        // so len in the callback stays between 0 and 6.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no listener, changes go unreported, and they are not replayed when one is
                // set later.
                if (textLenChangeListener != null) {
                    textLenChangeListener.onTextLenChange(s, s.length());
                }
            }
        });
    }

    public void setTextLenChangeListener(TextLenChangeListener listener) {
        this.textLenChangeListener = listener;
    }
}
