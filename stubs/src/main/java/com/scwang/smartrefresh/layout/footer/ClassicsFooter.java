// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh) 1.x: ClassicsFooter, the load-more footer.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A strip with a small spinner, shown at the bottom of the list while more is loading. */
public class ClassicsFooter extends FrameLayout {

    private int mFinishDuration = 500;

    public ClassicsFooter(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        int pad = size / 2;
        setPadding(0, pad, 0, pad);
        addView(new ProgressBar(context), new LayoutParams(size, size, Gravity.CENTER));
    }

    /** How long, in ms, the footer stays after loading finishes. */
    public ClassicsFooter setFinishDuration(int delay) {
        mFinishDuration = delay;
        return this;
    }

    public int getFinishDuration() {
        return mFinishDuration;
    }
}
