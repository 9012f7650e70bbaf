/*
 * One shared Gson. The Type overload takes a TypeToken type for generic results such as
 * CommonObjCallBack<TokenBean>.
 */
package com.aldatec.customer.utils

import com.google.gson.Gson
import java.lang.reflect.Type

object JsonUtil {
    private val gson = Gson()

    fun <T> fromJson(json: String?, type: Type): T = gson.fromJson(json, type)

    fun <T> fromJson(json: String?, cls: Class<T>): T = gson.fromJson(json, cls)
}
