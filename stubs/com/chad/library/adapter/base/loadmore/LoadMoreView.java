// Stand-in for the unserved library BaseRecyclerViewAdapterHelper (com.chad.library): only the members this app calls, written from its callers.
package com.chad.library.adapter.base.loadmore;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * The load-more footer: a layout holding a loading view, a fail view and an end view, of which
 * the one matching the current status is shown (none while the status is STATUS_DEFAULT).
 */
public abstract class LoadMoreView {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int loadMoreStatus = STATUS_DEFAULT;

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    /** Shows only the view of the current status. */
    public void convert(BaseViewHolder holder) {
        holder.setGone(getLoadingViewId(), loadMoreStatus != STATUS_LOADING);
        holder.setGone(getLoadFailViewId(), loadMoreStatus != STATUS_FAIL);
        holder.setGone(getLoadEndViewId(), loadMoreStatus != STATUS_END);
    }

    public abstract int getLayoutId();

    public abstract int getLoadingViewId();

    public abstract int getLoadFailViewId();

    public abstract int getLoadEndViewId();
}
