// Stand-in for SmartRefreshLayout's header artifact (com.scwang.smartrefresh.header) 1.x: MaterialHeader.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A spinner in a white disc, shown over the top of the content while refreshing. */
public class MaterialHeader extends FrameLayout {

    public MaterialHeader(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        ProgressBar spinner = new ProgressBar(context);
        int pad = (int) (6 * density);
        spinner.setPadding(pad, pad, pad, pad);
        GradientDrawable disc = new GradientDrawable();
        disc.setShape(GradientDrawable.OVAL);
        disc.setColor(Color.WHITE);
        spinner.setBackground(disc);
        ViewCompat.setElevation(spinner, 4 * density);
        int size = (int) (40 * density);
        LayoutParams lp = new LayoutParams(size, size, Gravity.CENTER);
        lp.topMargin = lp.bottomMargin = (int) (12 * density);
        addView(spinner, lp);
    }
}
