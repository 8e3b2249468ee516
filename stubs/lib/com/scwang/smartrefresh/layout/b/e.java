// Stand-in for SmartRefreshLayout's obfuscated OnRefreshLoadMoreListener (`b.e`): a = onRefresh, b = onLoadMore.
package com.scwang.smartrefresh.layout.b;

public interface e extends d, b {
}
