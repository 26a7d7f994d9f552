package com.norlalia.palmfactory.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Keeps a money field to digits with at most two decimals: an edit that would leave the text in
 * any other form is refused.
 */
public class EditInputFilter implements InputFilter {
    private static final Pattern MONEY = Pattern.compile("^\\d+(\\.\\d{0,2})?$");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty() || MONEY.matcher(result).matches()) {
            return null;
        }
        // Keeps the text the typed text would replace; a deletion still goes through.
        return start == end ? "" : dest.subSequence(dstart, dend).toString();
    }
}
