/*
 * Gives each of RegexUtils' mobile, email and password checks one or two valid samples and several
 * boundary or malformed ones, and expects each to pass or fail.
 */
package com.norlalia.palmfactory.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The format checks of the login, card and password forms. */
public class RegexUtilsTest {

    @Test
    public void mobileIsElevenDigitsFrom13To19() {
        assertTrue(RegexUtils.checkMobile("13812345678"));
        // The second digit 2 is outside 3 to 9, so this fails despite having eleven digits.
        assertFalse(RegexUtils.checkMobile("12812345678"));
        // Ten digits here and twelve on the next line both fail, so the length must be exactly
        // eleven.
        assertFalse(RegexUtils.checkMobile("1381234567"));
        assertFalse(RegexUtils.checkMobile("138123456789"));
        assertFalse(RegexUtils.checkMobile("1381234567a"));
    }

    @Test
    public void email() {
        assertTrue(RegexUtils.checkEmail("sales.team@example.com.cn"));
        // A domain with no dot-separated suffix is refused.
        assertFalse(RegexUtils.checkEmail("sales@example"));
        assertFalse(RegexUtils.checkEmail("example.com"));
    }

    @Test
    public void passwordIsSixToSixteenLettersOrDigits() {
        assertTrue(RegexUtils.checkPassword("abc123"));
        // Sixteen characters pass and seventeen fail two lines down, which fixes the upper bound.
        assertTrue(RegexUtils.checkPassword("Abcdefgh12345678"));
        assertFalse(RegexUtils.checkPassword("abc12"));
        assertFalse(RegexUtils.checkPassword("Abcdefgh123456789"));
        assertFalse(RegexUtils.checkPassword("abc 123"));
    }
}
