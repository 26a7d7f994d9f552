package com.norlalia.palmfactory.utils;

import java.text.DecimalFormat;

public class FormatUtils {

    /**
     * Points for display: at most two decimals and no trailing zeros, so 800.0 shows "800" and
     * 12.50 shows "12.5".
     */
    public static String doubleToString(double value) {
        return new DecimalFormat("0.##").format(value);
    }
}
