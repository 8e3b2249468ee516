// Stand-in for SmartRefreshLayout's obfuscated OnRefreshListener (`b.d`): a = onRefresh.
package com.scwang.smartrefresh.layout.b;

import com.scwang.smartrefresh.layout.a.j;

public interface d {
    void a(j refreshLayout);
}
