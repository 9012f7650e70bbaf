/*
 * Receives the zero-based index into the images of the page that was tapped.
 */
package com.aldatec.customer.widget.bannerview.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
