/*
 * Lets the banner view load its pictures through ImageDisplayUtil; path must be a String or null,
 * or the cast throws.
 */
package com.aldatec.customer.glidemanager

import android.content.Context
import android.widget.ImageView
import com.aldatec.customer.widget.bannerview.loader.ImageLoader

class BannerImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
        ImageDisplayUtil.showImageView(context, path as String?, imageView)
    }
}
