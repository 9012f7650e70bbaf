/*
 * A pay dialog. Setting price writes it straight into tv_price, the radio group records the chosen
 * way in defaultPay, and confirm and close go to the listener along with the dialog.
 */
package com.aldatec.customer.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.RadioGroup
import android.widget.TextView
import com.aldatec.customer.R

/**
 * Pays an order: shows the price and the chosen way in defaultPay (0 none yet, 1 WeChat, 2 Alipay);
 * confirm and close are reported to the listener.
 */
class DialogPay(context: Context) : Dialog(context) {

    interface onCallBackListener {
        fun confirmBtn(mDialog: DialogPay)
        fun closeBtn(mDialog: DialogPay)
    }

    private var listener: onCallBackListener? = null
    var defaultPay: Int = 0

    /**
     * The setter writes both the field and the view, so assigning price is enough to update the
     * screen.
     */
    var price: String = ""
        set(value) {
            field = value
            findViewById<TextView>(R.id.tv_price).text = value
        }

    init {
        setContentView(R.layout.dialog_pay)
        // Any checked button other than rb_weixin counts as 2, and defaultPay stays 0 until one is
        // picked.
        findViewById<RadioGroup>(R.id.rg_pay_way).setOnCheckedChangeListener { _, id ->
            defaultPay = if (id == R.id.rb_weixin) 1 else 2
        }
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener { listener?.confirmBtn(this) }
        findViewById<TextView>(R.id.btn_close).setOnClickListener { listener?.closeBtn(this) }
    }

    fun setListener(listener: onCallBackListener) {
        this.listener = listener
    }
}
