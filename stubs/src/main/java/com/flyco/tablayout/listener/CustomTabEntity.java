// Stand-in for FlycoTabLayout (com.flyco.tablayout): CustomTabEntity, one tab's title and icons.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {

    String getTabTitle();

    /** A drawable resource, or 0 for no icon. */
    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
