/*
 * Starts the application: it stores itself for the static getContext and gives OkGo an
 * OkHttpClient whose single interceptor can redirect every request.
 */
package com.aldatec.customer.app

import android.app.Application
import android.content.Context
import com.lzy.okgo.OkGo
import okhttp3.HttpUrl
import okhttp3.OkHttpClient

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // The system property "api.base" (e.g. http://127.0.0.1:8080) sends every request to that
        // address, path and query kept; unset, requests go where the code says.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val base = System.getProperty("api.base")?.let { HttpUrl.get(it) }
            val request = chain.request()
            // base is read inside the interceptor, so the property is checked on every request and
            // setting or clearing it applies from the next call. A set value must be a full URL
            // that HttpUrl.get can parse.
            if (base == null) {
                chain.proceed(request)
            } else {
                // The base's own path is ignored; only its scheme, host and port replace the
                // request's.
                val url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build()
                chain.proceed(request.newBuilder().url(url).build())
            }
        }.build()
        OkGo.getInstance().init(this).setOkHttpClient(client)
    }

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun getContext(): Context = instance
    }
}
