/*
 * Gives every screen shared helpers: a Context shortcut, a per-class log tag, a short toast, and
 * ways to start another screen with or without a result or by finishing this one.
 */
package com.aldatec.customer.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

/**
 * Base of every screen: a toast, and opening a screen with optional extras.
 */
open class BaseActivity : AppCompatActivity() {

    val mContext: Context
        get() = this
    /**
     * javaClass is the runtime subclass, so each screen logs under its own name.
     */
    val TAG: String = javaClass.simpleName

    fun showToast(msg: String?) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun openActivity(cls: Class<*>, extras: Bundle? = null) {
        val intent = Intent(this, cls)
        if (extras != null) intent.putExtras(extras)
        startActivity(intent)
    }

    fun openActivityForResult(cls: Class<*>, requestCode: Int, extras: Bundle) {
        // Unlike openActivity, this method takes no null extras.
        startActivityForResult(Intent(this, cls).putExtras(extras), requestCode)
    }

    fun openActivityAndFinish(cls: Class<*>, extras: Bundle?) {
        openActivity(cls, extras)
        finish()
    }
}
