/*
 * Live-plays one camera channel. When the view is created, the SDK play window is bound to the
 * layout, the channel is looked up in Business by the "RESID" argument, and real-time RTSP starts
 * with the shared token. Full screen is a local flag plus the activity's title toggle. Back while
 * in full screen only leaves full screen, and destroying the view stops the stream.
 */
package com.aldatec.customer.module.intelligent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.aldatec.customer.R
import com.aldatec.customer.module.intelligent.camerautil.Business
import com.lechange.opensdk.media.LCOpenSDK_PlayWindow

/** Plays the live video of the channel named by "RESID"; full screen hides the title, and Back leaves full screen. */
class MediaPlayOnlineFragment : MediaPlayFragment() {
    private val playWindow = LCOpenSDK_PlayWindow()
    private var fullScreen = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_media_play_online, container, false)
        playWindow.initPlayWindow(requireContext(), view.findViewById(R.id.layout_play_window))
        val channel = Business.getInstance().getChannel(arguments?.getString("RESID"))
        // An unknown or missing RESID leaves the window bound but idle instead of throwing.
        if (channel != null) playWindow.playRtspReal(Business.getInstance().token, channel.deviceCode, channel.index)
        view.findViewById<View>(R.id.btn_full_screen).setOnClickListener { setFullScreen(true) }
        return view
    }

    override fun onBackPressed(): Boolean {
        // When not in full screen, returning false lets the Back press go on.
        if (!fullScreen) return false
        setFullScreen(false)
        return true
    }

    private fun setFullScreen(full: Boolean) {
        // The flag is set before the title is toggled, so a later Back sees the new state.
        fullScreen = full
        (activity as MediaPlayActivity).toggleTitle(!full)
    }

    override fun onDestroyView() {
        // The stream is stopped before the view is torn down.
        playWindow.stopRtspReal()
        super.onDestroyView()
    }
}
