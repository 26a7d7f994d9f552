package com.norlalia.palmfactory.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannedString;

import org.junit.Test;

/** The money field accepts digits with at most two decimals. */
public class EditInputFilterTest {
    private final EditInputFilter filter = new EditInputFilter();

    /** What the filter does when text is typed at the end of current. */
    private CharSequence type(String current, String text) {
        return filter.filter(text, 0, text.length(), new SpannedString(current), current.length(), current.length());
    }

    @Test
    public void amountsWithUpToTwoDecimalsAreAccepted() {
        assertNull(type("", "1"));
        assertNull(type("12", "."));
        assertNull(type("12.", "3"));
        assertNull(type("12.3", "4"));
    }

    @Test
    public void otherInputIsRefused() {
        assertEquals("", type("12.34", "5"));
        assertEquals("", type("12.", "."));
        assertEquals("", type("", "."));
        assertEquals("", type("12", "a"));
        // Typing over a selection that would give a wrong amount keeps the selected text.
        assertEquals("2", filter.filter("a", 0, 1, new SpannedString("12.34"), 1, 2).toString());
    }

    @Test
    public void deletingIsAlwaysAllowed() {
        assertNull(filter.filter("", 0, 0, new SpannedString("12.34"), 4, 5));
    }
}
