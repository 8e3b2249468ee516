// Stand-in for SmartRefreshLayout's obfuscated RefreshLayout interface (`a.j`).
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface j extends RefreshLayout {
}
