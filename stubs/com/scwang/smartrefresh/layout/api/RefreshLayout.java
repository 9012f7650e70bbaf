// Stand-in for the unserved library SmartRefreshLayout (com.scwang.smartrefresh): only the members this app calls, written from its callers.
package com.scwang.smartrefresh.layout.api;

/** A layout that can be pulled to refresh. */
public interface RefreshLayout {
    /** Ends the refresh started by a pull. */
    void finishRefresh();
}
