/*
 * Base for video fragments that may consume Back. On every start it registers itself through
 * BackHandlerInterface, but only when its activity implements that interface.
 */
package com.aldatec.customer.module.intelligent

import android.support.v4.app.Fragment

/** A video fragment that may take the Back press; its activity learns of it once it starts. */
open class MediaPlayFragment : Fragment() {
    interface BackHandlerInterface {
        fun setSelectedFragment(backHandledFragment: MediaPlayFragment)
    }

    /** true when the fragment took the Back press. */
    open fun onBackPressed(): Boolean = false

    override fun onStart() {
        // An activity without the interface is skipped without error, and the fragment started
        // most recently is the one reported last.
        super.onStart()
        (activity as? BackHandlerInterface)?.setSelectedFragment(this)
    }
}
