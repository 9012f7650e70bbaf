/*
 * Banner passes each page's image string and a fresh CENTER_CROP ImageView.
 */
package com.aldatec.customer.widget.bannerview.loader;

import android.content.Context;
import android.widget.ImageView;

/** Puts one banner image into its view. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
