// Stand-in for flexbox-layout (com.google.android.flexbox): FlexWrap.
package com.google.android.flexbox;

/** Whether items flow onto new lines; the app always wraps. */
public final class FlexWrap {

    public static final int WRAP = 1;

    private FlexWrap() {
    }
}
