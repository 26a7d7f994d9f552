// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh) 1.x: RefreshLayout, the layout as its listeners see it.
package com.scwang.smartrefresh.layout.api;

/** The type listeners receive; the app calls everything on SmartRefreshLayout itself. */
public interface RefreshLayout {
}
