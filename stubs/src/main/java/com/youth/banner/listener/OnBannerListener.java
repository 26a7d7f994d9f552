// Stand-in for youth banner (com.youth.banner) 1.4.x: OnBannerListener.
package com.youth.banner.listener;

public interface OnBannerListener {

    /** position indexes the list given to setImages. */
    void OnBannerClick(int position);
}
