// Stand-in for QMUI Android (com.qmuiteam.qmui) 1.x: QMUIRadiusImageView.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The app only loads images into it and toggles it, so it is a plain ImageView with square corners. */
public class QMUIRadiusImageView extends ImageView {

    public QMUIRadiusImageView(Context context) {
        super(context);
    }

    public QMUIRadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
