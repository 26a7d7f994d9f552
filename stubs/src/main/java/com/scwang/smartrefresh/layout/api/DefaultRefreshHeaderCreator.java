// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh) 1.x: DefaultRefreshHeaderCreator.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;
import android.view.View;

/** Makes the view each SmartRefreshLayout shows at its top while refreshing. */
public interface DefaultRefreshHeaderCreator {
    View createRefreshHeader(Context context, RefreshLayout layout);
}
