package com.aldatec.customer.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

/**
 * Base of every screen. The screens reach the same few actions under several names (a toast, opening
 * a screen with optional extras), so each name here hands on to one implementation.
 */
open class BaseActivity : AppCompatActivity() {

    val mContext: Context
        get() = this
    val context: Context
        get() = this
    val b: Context
        get() = this
    val TAG: String = javaClass.simpleName
    val tag: String = javaClass.simpleName
    val logTag: String = javaClass.simpleName

    fun showToast(msg: String?) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun showMessage(msg: String?) = showToast(msg)

    fun a(msg: String?) = showToast(msg)

    fun openActivity(cls: Class<*>, extras: Bundle? = null) {
        val intent = Intent(this, cls)
        if (extras != null) intent.putExtras(extras)
        startActivity(intent)
    }

    fun openActivityForResult(cls: Class<*>, requestCode: Int, extras: Bundle) {
        startActivityForResult(Intent(this, cls).putExtras(extras), requestCode)
    }

    fun openActivityAndFinish(cls: Class<*>, extras: Bundle?) {
        openActivity(cls, extras)
        finish()
    }

    fun openActivityAndCloseThis(cls: Class<*>, extras: Bundle) = openActivityAndFinish(cls, extras)

    fun a(cls: Class<*>, extras: Bundle? = null) = openActivity(cls, extras)

    fun startActivity(cls: Class<*>, extras: Bundle? = null) = openActivity(cls, extras)

    fun gotoActivity(cls: Class<*>, extras: Bundle? = null) = openActivity(cls, extras)

    fun readyGo(cls: Class<*>, extras: Bundle) = openActivity(cls, extras)

    fun openPage(cls: Class<*>, extras: Bundle? = null) = openActivity(cls, extras)
}
