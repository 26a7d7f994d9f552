/*
 * Colors a range of a string: highlight wraps the whole text in a SpannableString and paints
 * characters from start up to, not including, end in the color given as a string.
 */
package com.norlalia.palmfactory.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class TextChartUtil {

    public static SpannableString highlight(Context context, String targetSrc, String highlight,
                                            String color, int start, int end) {


        SpannableString textSpan = new SpannableString(targetSrc);
        ForegroundColorSpan foregroundColorSpan =
                new ForegroundColorSpan(Color.parseColor(color));
        // A start of -1 is treated as 0, so start -1 with end 3 colors characters 0 to 2; with
        // EXCLUSIVE_EXCLUSIVE, text inserted at either edge does not take the color.
        textSpan.setSpan(foregroundColorSpan, start == -1 ? 0 : start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return textSpan;
    }
}
