// Stand-in for SmartRefreshLayout's obfuscated OnLoadMoreListener (`b.b`): b = onLoadMore.
package com.scwang.smartrefresh.layout.b;

import com.scwang.smartrefresh.layout.a.j;

public interface b {
    void b(j refreshLayout);
}
