/*
 * Checks for a newer release and downloads it. Callers read the installed name and code with the
 * two getters, pass them to checkUpdate, and receive the verdict on the EventBus. downloadApk then
 * saves the APK through DownloadManager. The class is a single instance reached through
 * getInstance.
 */
package com.aldatec.customer.helper

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import com.aldatec.customer.entity.CommonObjCallBack
import com.aldatec.customer.entity.VersionBean
import com.aldatec.customer.event.EventUtil
import com.aldatec.customer.event.SimpleEvent
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.utils.JsonUtil
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response

/**
 * Asks the server for the latest release and posts event 47: value 1 with the VersionBean when it is
 * newer than the installed one, value 0 otherwise.
 */
class UpdateHelper private constructor() {

    /**
     * Flags 0 asks for the basic PackageInfo; the name goes to the server only as a request
     * parameter.
     */
    fun getVersionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    fun checkUpdate(url: String, versionName: String?, versionCode: Int) {
        OkGo.get<String>(url)
            .params("versionName", versionName)
            .params("versionCode", versionCode)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val result = JsonUtil.fromJson<CommonObjCallBack<VersionBean>>(response?.body(),
                        object : TypeToken<CommonObjCallBack<VersionBean>>() {}.type)
                    // A refused reply returns without posting, and no onError override posts
                    // anything for a failed request, so a listener may receive no event at all.
                    if (result.responseCode != ResponseConfig.SUCCESS) return
                    // Only a strictly higher server code counts as new. With 12 installed, server
                    // code 13 posts (47, 1, bean), while 12 or 11 posts (47, 0) with null data.
                    val event = if (result.data.versionCode > versionCode) SimpleEvent(47, 1, result.data)
                    else SimpleEvent(47, 0)
                    EventUtil.getInstance().post(event)
                }
            })
    }

    companion object {
        private val instance = UpdateHelper()

        @JvmStatic
        fun getInstance(): UpdateHelper = instance

        /** Hands the download of the new release to the system's download manager. */
        @JvmStatic
        fun downloadApk(context: Context, url: String, version: String) {
            // The file lands in the public Downloads folder under a name built from version, so
            // version 2.1 gives customer-2.1.apk; the enqueue id is not kept.
            val request = DownloadManager.Request(Uri.parse(url))
                .setTitle(version)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "customer-$version.apk")
            (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        }
    }
}
