/*
 * Builds a stack of site rows from the SiteDetail list passed under "siteInfo". One item_site_info
 * row is inflated per site, in list order, each showing its label, address and picture.
 */
package com.aldatec.customer.module.ticket

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.SiteDetail
import com.aldatec.customer.glidemanager.ImageDisplayUtil
import com.aldatec.customer.widget.ChangeLightImageView

/** The boarding and drop-off sites it is given under "siteInfo": label, picture and address of each. */
class SiteInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_site_info)
        findViewById<TextView>(R.id.tv_page_name).text = "站点信息"
        findViewById<ChangeLightImageView>(R.id.back_left).setOnClickListener { finish() }
        val sites = findViewById<LinearLayout>(R.id.llayout_sites)
        // Each site becomes one row in list order, and an empty list leaves the container empty.
        intent.getParcelableArrayListExtra<SiteDetail>("siteInfo").forEach {
            // Inflating with the container but attach set to false gives the row its layout
            // params, while addView places it.
            val row = layoutInflater.inflate(R.layout.item_site_info, sites, false)
            row.findViewById<TextView>(R.id.tv_label).text = it.label
            row.findViewById<TextView>(R.id.tv_address).text = it.address
            // The picture is loaded through ImageDisplayUtil, with this activity as its context.
            ImageDisplayUtil.showImageView(this, it.path, row.findViewById<ImageView>(R.id.iv_site))
            sites.addView(row)
        }
    }
}
