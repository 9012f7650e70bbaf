/*
 * Names the footer layout and the three views in it that the adapter switches between by load
 * state. ScreenTestBase checks the fail and end views with isShown.
 */
package com.aldatec.customer.widget

import com.aldatec.customer.R
import com.chad.library.adapter.base.loadmore.LoadMoreView

/**
 * The app's load-more footer: a spinner while loading, a tap-to-retry text on failure and an
 * end text when there are no more pages.
 */
class CustomLoadMoreView : LoadMoreView() {

    override fun getLayoutId(): Int = R.layout.view_load_more

    override fun getLoadingViewId(): Int = R.id.load_more_loading_view

    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}
