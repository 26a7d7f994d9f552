/*
 * Runs FormatUtils.doubleToString on whole, one-decimal, three-decimal and negative values and
 * expects each exact string.
 */
package com.norlalia.palmfactory.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** How points are shown. */
public class FormatUtilsTest {

    @Test
    public void pointsShowAtMostTwoDecimalsWithoutTrailingZeros() {
        // 800.0 loses its decimal point along with the zeros.
        assertEquals("800", FormatUtils.doubleToString(800.0));
        assertEquals("12.5", FormatUtils.doubleToString(12.50));
        // Rounds rather than truncates: 1.256 gives 1.26.
        assertEquals("1.26", FormatUtils.doubleToString(1.256));
        assertEquals("-5", FormatUtils.doubleToString(-5.0));
    }
}
