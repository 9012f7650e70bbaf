/*
 * Shows live video for one camera. onCreate passes the "UUID" extra to a MediaPlayOnlineFragment
 * as its "RESID" argument and places that fragment in frame_content. A back press goes first to
 * whichever MediaPlayFragment registered itself through setSelectedFragment. The activity handles
 * the back press only if that fragment does not consume it. toggleTitle shows or hides the toolbar
 * row.
 */
package com.aldatec.customer.module.intelligent

import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.widget.ChangeLightImageView

class MediaPlayActivity : BaseActivity(), MediaPlayFragment.BackHandlerInterface {

    private var mMediaPlayFragment: MediaPlayFragment? = null

    companion object {
        private val tag: String = "MediaPlayActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_video)
        val cameraId = intent.getStringExtra("UUID")
        val toolBarTitle: TextView = findViewById(R.id.tv_page_name)
        toolBarTitle.text = "视频直播"
        val bundle = Bundle()
        val mediaPlayFragment = MediaPlayOnlineFragment()
        bundle.putString("RESID", cameraId)
        mediaPlayFragment.arguments = bundle
        // Not added to the back stack, so back finishes the activity instead of leaving an empty
        // frame_content.
        changeFragment(mediaPlayFragment, false)
        findViewById<ChangeLightImageView>(R.id.back_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    fun changeFragment(targetFragment: Fragment, isAddToStack: Boolean) {
        if (isAddToStack) {
            // commitAllowingStateLoss does not throw after the state has been saved, but that
            // change may be lost if the activity is restored.
            supportFragmentManager.beginTransaction().replace(R.id.frame_content, targetFragment).addToBackStack(null).commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction().replace(R.id.frame_content, targetFragment).commitAllowingStateLoss()
        }
    }

    override fun onBackPressed() {

        // mMediaPlayFragment stays null until a fragment calls setSelectedFragment. A null result
        // is not equal to true, so the activity's own back handling runs.
        if (mMediaPlayFragment?.onBackPressed() == true) {
            /**
             * 选择监听Back事件的Fragment进行事件的处理
             */
        } else {
            /**
             * 执行Activity的back处理
             */
            Log.d(tag, "onBackPressed")
            super.onBackPressed()
        }

    }


    override fun setSelectedFragment(backHandledFragment: MediaPlayFragment) {
        this.mMediaPlayFragment = backHandledFragment
    }

    /**
     * 视频直播控制
     * title显示与隐藏
     */
    fun toggleTitle(isShow: Boolean) {
        if (isShow) {
            findViewById<LinearLayout>(R.id.llayout_toolbar).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.llayout_toolbar).visibility = View.GONE
        }
    }
}
