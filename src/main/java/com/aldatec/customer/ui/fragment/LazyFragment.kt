/*
 * Inflates getLayoutId() without attaching it to the container and hands the view to initView. It
 * tracks showing through both the user-visible hint and the resume state. A showing needs both, so
 * whichever of setUserVisibleHint or onResume comes second calls shown().
 */
package com.aldatec.customer.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A fragment built from getLayoutId and initView that calls loadData once, the first time it is
 * shown (resumed while visible to the user, e.g. as a pager's current page); onVisible and
 * onInvisible follow each showing, onRelease comes when its view goes.
 */
abstract class LazyFragment : Fragment() {
    /**
     * Set on the first showing and never cleared, so loadData runs once per fragment instance,
     * even if its view is destroyed and recreated.
     */
    private var loaded = false

    abstract fun getLayoutId(): Int
    abstract fun initView(view: View)
    abstract fun loadData()
    abstract fun onVisible()
    abstract fun onInvisible()
    abstract fun onRelease()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before resume the hint is only recorded, and onResume acts on it later. Hiding while
        // resumed reports onInvisible without touching loadData.
        if (isResumed) if (isVisibleToUser) shown() else onInvisible()
    }

    override fun onResume() {
        super.onResume()
        if (userVisibleHint) shown()
    }

    override fun onPause() {
        super.onPause()
        if (userVisibleHint) onInvisible()
    }

    override fun onDestroyView() {
        onRelease()
        super.onDestroyView()
    }

    private fun shown() {
        if (!loaded) {
            loaded = true
            loadData()
        }
        onVisible()
    }
}
