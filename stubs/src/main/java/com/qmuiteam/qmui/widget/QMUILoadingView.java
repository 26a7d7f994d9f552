// Stand-in for QMUI Android (com.qmuiteam.qmui) 1.x: QMUILoadingView, a spinning loading indicator.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The platform's indeterminate circular progress bar. */
public class QMUILoadingView extends ProgressBar {

    public QMUILoadingView(Context context) {
        super(context);
    }

    public QMUILoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
