// Stand-in for youth banner (com.youth.banner) 1.4.x: ImageLoader, how the banner puts an image into a page.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Loads path (whatever the app passed to setImages) into the page's view. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
