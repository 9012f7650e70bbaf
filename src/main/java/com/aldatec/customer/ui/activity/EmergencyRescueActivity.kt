/*
 * Shows a screen that sets its title and routes four clickable views to one click handler, the
 * activity itself. onClick picks an action by view id: two rows open other activities with no
 * extras, the record row opens NotOpenActivity with a filled bundle, and the back image finishes
 * the screen.
 */
package com.aldatec.customer.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.widget.ChangeLightImageView

class EmergencyRescueActivity : BaseActivity(), View.OnClickListener {

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_emergency_rescue)
        initViewAndEvent()
    }

    @SuppressLint("SetTextI18n")
    private fun initViewAndEvent() {
        val tvPageName: TextView = findViewById(R.id.tv_page_name)
        tvPageName.setText("应急救助")

        val layoutWay: LinearLayout = findViewById(R.id.layout_way)
        // Each row passes this activity as its listener, so every tap reaches onClick below.
        layoutWay.setOnClickListener(this)
        val layoutPhone: LinearLayout = findViewById(R.id.layout_phone)
        layoutPhone.setOnClickListener(this)
        val layoutRecord: LinearLayout = findViewById(R.id.layout_record)
        layoutRecord.setOnClickListener(this)

        val backLeft: ChangeLightImageView = findViewById(R.id.back_left)
        backLeft.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A bundle is built on every click, but only the record branch fills it and passes it on.
        val bundle = Bundle()
        // The view is nullable, so a null view or an unmatched id matches no branch and does
        // nothing.
        when(v?.id){
            R.id.layout_way -> {
                openActivity(RescueWayActivity::class.java)
            }
            R.id.layout_phone -> {
                openActivity(TelephoneActivity::class.java)
            }
            R.id.layout_record -> { // 救助记录
                bundle.putString("name", "救助记录")
                // The image is stored as a drawable resource id (an Int), not as a bitmap.
                bundle.putInt("image", R.drawable.empty_nodata)
                bundle.putString("message", "还没有救助记录")
                openActivity(NotOpenActivity::class.java, bundle)
            }
            R.id.back_left -> {
                finish()
            }
        }
    }
}
