/*
 * Wraps the private "share_data" preferences file. get picks the typed getter from the default's
 * runtime type, and put picks the typed setter from the value's type.
 */
package com.aldatec.customer.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's preferences; a value is read and written with the type of its default.
 */
object AppSharePreferenceMgr {
    private const val FILE_NAME = "share_data"

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun get(context: Context, key: String, default: Any): Any? {
        val sp = preferences(context)
        // A default of any other type, such as a Double, gives null. A key stored with a different
        // type makes the typed getter throw ClassCastException.
        return when (default) {
            is String -> sp.getString(key, default)
            is Int -> sp.getInt(key, default)
            is Boolean -> sp.getBoolean(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            else -> null
        }
    }

    fun put(context: Context, key: String, value: Any) {
        val editor = preferences(context).edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
        }
        // apply updates memory at once and writes to disk later. A value of an unsupported type is
        // dropped, but apply still runs.
        editor.apply()
    }
}
