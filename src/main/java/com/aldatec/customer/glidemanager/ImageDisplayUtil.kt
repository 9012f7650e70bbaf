/*
 * Loads images for the adapters and the banner with Glide; Glide.with ties each load to the given
 * context's lifecycle.
 */
package com.aldatec.customer.glidemanager

import android.content.Context
import android.widget.ImageView
import com.aldatec.customer.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

object ImageDisplayUtil {
    /** Loads the picture at [url] into [view], showing the placeholder until it arrives. */
    fun showImageView(context: Context, url: String?, view: ImageView) {
        // A null url shows the placeholder.
        Glide.with(context).load(url).apply(RequestOptions().placeholder(R.drawable.image_placeholder)).into(view)
    }
}
