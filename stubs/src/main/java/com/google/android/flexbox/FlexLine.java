// Stand-in for flexbox-layout (com.google.android.flexbox): FlexLine.
package com.google.android.flexbox;

/** One line of items from the last layout; the app only counts the lines. */
public class FlexLine {

    FlexLine() {
    }
}
