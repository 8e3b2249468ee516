// Stand-in for SmartRefreshLayout's api.RefreshLayout (the layout as handed to its listeners).
package com.scwang.smartrefresh.layout.api;

/**
 * Empty, unlike the library's, which declares finishRefresh and the rest.
 */
public interface RefreshLayout {
}
