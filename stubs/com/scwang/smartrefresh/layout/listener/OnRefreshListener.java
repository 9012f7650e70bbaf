// Stand-in for the unserved library SmartRefreshLayout (com.scwang.smartrefresh): only the members this app calls, written from its callers.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called once when a pull past the threshold is released. */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
