// Stand-in for FlycoTabLayout (com.flyco.tablayout): OnTabSelectListener.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

    /** A tap on a tab that was not the current one. */
    void onTabSelect(int position);

    /** A tap on the current tab. */
    void onTabReselect(int position);
}
