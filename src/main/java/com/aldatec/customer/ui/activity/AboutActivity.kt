/*
 * Shows the about screen with the installed version name and sends taps to feedback, privacy, an
 * update check or back. An update check needs WRITE_EXTERNAL_STORAGE on Android M and later; if it
 * is missing, the activity asks for it with request code 1, and the result either starts the check
 * or offers a dialog leading to the app's settings. UpdateHelper reports the check result as a
 * SimpleEvent of type 47, which updateUI receives between registration in onCreate and
 * unregistration in onDestroy. Value 1 carries a VersionBean and opens a download dialog that
 * cannot be dismissed; any other value shows a toast.
 */
package com.aldatec.customer.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.aldatec.customer.GlobalApi
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.VersionBean
import com.aldatec.customer.event.EventUtil
import com.aldatec.customer.event.SimpleEvent
import com.aldatec.customer.helper.UpdateHelper
import com.aldatec.customer.ui.dialog.DialogProgress
import com.aldatec.customer.ui.dialog.DialogUpdate
import com.aldatec.customer.widget.ChangeLightImageView
import com.aldatec.customer.interfaces.Callback

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 关于
 *
 */
class AboutActivity : BaseActivity(), View.OnClickListener {

    /**
     * Stays -1 until layoutView reads it from UpdateHelper; every checkUpdate call passes it with
     * versionName, so those calls rely on layoutView having run in onCreate.
     */
    private var versionCode: Int = -1
    private var versionName: String? = null
    /**
     * Created in layoutView and only cancelled when the update dialog callback reports 0.
     */
    private var mDialog: DialogProgress? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_for_life)
        // The isRegistered guard keeps this instance from being registered twice; updateUI gets
        // events only while it is registered.
        if (!EventUtil.getInstance().isRegistered(this)) {
            EventUtil.getInstance().register(this)
        }
        layoutView()
    }

    @SuppressLint("SetTextI18n")
    private fun layoutView() {
        //初始化对话框
        mDialog = DialogProgress(this)

        versionName = UpdateHelper.getInstance().getVersionName(this)
        versionCode = UpdateHelper.getInstance().getVersionCode(this)

        val tv_version = findViewById<TextView>(R.id.tv_version)
        // The version name gets a "v " prefix, so "1.0" is shown as "v 1.0".
        tv_version.text = "v $versionName"
        val tv_page_name = findViewById<TextView>(R.id.tv_page_name)
        tv_page_name.text = "关于世外生活"
        findViewById<ChangeLightImageView>(R.id.back_left).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlayout_feedback).setOnClickListener(this)
        //隐私须知
        findViewById<RelativeLayout>(R.id.rlayout_privacy).setOnClickListener(this)
        //版本升级
        findViewById<RelativeLayout>(R.id.rlayout_update).setOnClickListener(this)

    }

    override fun onClick(view: View) {
        when (view.id) {
        //反馈
            R.id.rlayout_feedback -> openActivity(FeedBackActivity::class.java)
        //隐私政策
            R.id.rlayout_privacy -> openActivity(PrivacyActivity::class.java)
        //版本更新
            R.id.rlayout_update -> checkAndUpdate()
            // The back arrow closes the screen without any cleanup beyond onDestroy.
            R.id.back_left -> finish()
        }
    }

    //用户点击了检查版本更新
    private fun checkAndUpdate() {
        // Below Android M, permissions are granted at install, so the check starts at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            UpdateHelper.getInstance().checkUpdate(GlobalApi.appUpdate, versionName, versionCode)
        } else {
            val myPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // If the permission is not granted, the request uses code 1, which must match the case
            // in onRequestPermissionsResult.
            if (myPermission == PackageManager.PERMISSION_GRANTED) {
                UpdateHelper.getInstance().checkUpdate(GlobalApi.appUpdate, versionName, versionCode)
            } else
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1 is handled. An empty grantResults array counts as a denial and shows
        // the settings dialog.
        when (requestCode) {
        //返回后更新apk
            1 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                UpdateHelper.getInstance().checkUpdate(GlobalApi.appUpdate, versionName, versionCode)
            else
                DialogUpdate(this, object : Callback {
                    override fun callback(data: Int) {
                        // A value of 1 means the user agreed. The app's details settings page
                        // opens through a "package:" URI, and any other value only dismisses the
                        // dialog.
                        if (data == 1) {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.parse("package:$packageName")
                            startActivity(intent)
                        }
                    }
                }).setContent("暂无读写SD卡权限\n是否前往设置？").show()
            else -> {
            }
        }
    }


    /**
     * Priority 1 lets this run before lower-priority subscribers. POSTING mode is what allows
     * cancelEventDelivery, which keeps later subscribers from receiving the same event.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    fun updateUI(simpleEvent: SimpleEvent) {
        when (simpleEvent.mEventType) {
            47 ->
                when (simpleEvent.mEventValue) {
                    1 -> {// 有新的版本，显示更新UI
                        // The cast assumes value 1 always comes with a VersionBean in data.
                        val bean = simpleEvent.data as VersionBean
                        // updateInfo is passed empty, so the dialog text takes the first branch
                        // below.
                        showUpdateDialog(bean.latestVersion, bean.downloadUrl, "")
                        EventUtil.getInstance().cancelEventDelivery(simpleEvent)
                    }
                    else -> {
                        showToast("当前已是最新版本!")
                        EventUtil.getInstance().cancelEventDelivery(simpleEvent)
                    }
                }
        }
    }

    /**
     * Unregistering before super.onDestroy stops events from reaching a destroyed activity.
     */
    override fun onDestroy() {
        EventUtil.getInstance().unregister(this)
        super.onDestroy()
    }

    /**
     * 展示是否更新对话框
     *
     * @param version     服务器apk的版本号
     * @param downloadUrl 服务器apk的下载地址
     * @param updateInfo  服务器端apk版本的更新内容
     */
    private fun showUpdateDialog(version: String, downloadUrl: String, updateInfo: String) {
        val content: String
        val update = DialogUpdate(this, object : Callback {
            override fun callback(data: Int) {
                when (data) {
                    // Choice 1 starts the APK download with this dialog's URL and version. Choice
                    // 0 cancels the progress dialog if it exists.
                    1 -> UpdateHelper.downloadApk(mContext, downloadUrl, version)

                    0 -> if (mDialog != null)
                        mDialog!!.cancel()
                }
            }
        })
        // With an empty updateInfo and version "2.1", the text is "发现新版本:2.1\n是否下载更新?". Otherwise
        // there is no newline between the two parts, two newlines are added at the end, and the
        // updateInfo text itself is not included.
        content = if (TextUtils.isEmpty(updateInfo))
            "发现新版本:" + version + "\n" +
                    "是否下载更新?"
        else
            "发现新版本:" + version +
                    "是否下载更新?" + "\n\n"
        update.setContent(content)
        //设置拦截BACK事件
        update.setCancelable(false)
        // setCancelable(false) runs before show, so the back key cannot close the dialog and the
        // user must choose a button.
        update.show()
    }
}
