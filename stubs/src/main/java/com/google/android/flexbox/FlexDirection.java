// Stand-in for flexbox-layout (com.google.android.flexbox): FlexDirection.
package com.google.android.flexbox;

/** The main axis; the app lays out only in rows. */
public final class FlexDirection {

    public static final int ROW = 0;

    private FlexDirection() {
    }
}
