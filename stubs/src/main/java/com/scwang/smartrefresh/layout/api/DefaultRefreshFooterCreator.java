// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh) 1.x: DefaultRefreshFooterCreator.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;
import android.view.View;

/** Makes the view each SmartRefreshLayout shows at its bottom while loading more. */
public interface DefaultRefreshFooterCreator {
    View createRefreshFooter(Context context, RefreshLayout layout);
}
