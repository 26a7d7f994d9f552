// Stand-in for youth banner (com.youth.banner) 1.4.x: BannerConfig, the indicator styles the app picks.
package com.youth.banner;

public class BannerConfig {

    /** A row of dots, the current page's dot highlighted. */
    public static final int CIRCLE_INDICATOR = 1;
    /** "current/total" in the corner. */
    public static final int NUM_INDICATOR = 2;
}
