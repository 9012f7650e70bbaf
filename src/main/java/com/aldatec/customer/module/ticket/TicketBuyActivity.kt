/*
 * Shows one ride's ticket details, lets the user choose how many tickets to buy, places the order
 * and then offers payment. Both network callbacks and the plus and minus buttons post SimpleEvents
 * back to this activity, and updateUI handles them on the main thread. Type 24 loads the details
 * or changes the count, type 26 carries the new order number, and types 8 and 9 close the pay
 * dialog. The count, the remaining-ticket cap, the unit price and the total are shared fields that
 * only updateUI changes. Registration with the bus must come before initData so that the details
 * event is received, and it is undone in onDestroy.
 */
package com.aldatec.customer.module.ticket

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.aldatec.customer.GlobalApi
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.BuyTicketSuccess
import com.aldatec.customer.entity.CommonObjCallBack
import com.aldatec.customer.entity.SiteDetail
import com.aldatec.customer.entity.TicketDetail
import com.aldatec.customer.event.EventUtil
import com.aldatec.customer.event.SimpleEvent
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.network.StringDialogCallBack
import com.aldatec.customer.pay.PayUtil
import com.aldatec.customer.ui.activity.LoginActivity
import com.aldatec.customer.ui.dialog.DialogInfo
import com.aldatec.customer.ui.dialog.DialogPay
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.ArithmeticUtils
import com.aldatec.customer.utils.DateUtil
import com.aldatec.customer.utils.LoginHelper
import com.aldatec.customer.utils.StringUtil

import kotlinx.android.synthetic.main.activity_ticket_buy.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TicketBuyActivity : BaseActivity() {

    /**
     * Read from the intent extras and sent with both the detail request and the order request.
     */
    private var midWayId: Long = 0
    private var scheduleRecordId: Long = 0
    var strToken: String? = null
    /**
     * These values tell apart the three kinds of type 24 event, and UPDATE_UI is also sent with
     * the type 26 order event.
     */
    private val ADD_AMOUNT = 1
    private val REDUCE_AMOUNT = 2
    private val UPDATE_UI = 3
    private var mDialogPay: DialogPay? = null
    /**
     * Starts as one ticket's price when the details load, is recomputed on each count change, and
     * is the amount shown in the pay and notice dialogs.
     */
    var totalPrice: Double = 0.0
    /**
     * Kept between 1 and mTicketTotal by the add and reduce branches of updateUI.
     */
    private var mTicketAmount: Int = 1
    /**
     * Set to the remaining-ticket count from the details and used as the upper limit for
     * mTicketAmount.
     */
    private var mTicketTotal = 1
    private var unitPrice = 0f
    /**
     * The order number from the type 26 event, kept so that the payment-success branch can pass it
     * to the ticket detail screen.
     */
    private var ticketNumber: String? = null
    /**
     * Filled with the boarding-site images first and then the drop-off-site images once the
     * details load.
     */
    private var siteInfoList: MutableList<SiteDetail>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticket_buy)
        // This must be registered before initData runs, or the details event posted by its
        // callback would have no receiver.
        EventUtil.getInstance().register(this)
        val bundle = intent.extras
        midWayId = bundle.getLong("midWayId")
        scheduleRecordId = bundle.getLong("scheduleRecordId")
        mDialogPay = DialogPay(mContext)
        initView()
        initData()
    }

    private fun initView() {
        tv_page_name.text = "车票信息"
        siteInfoList = ArrayList()
        back_left?.setOnClickListener { finish() }
        // Users who are not logged in are sent to login; otherwise name, phone presence and phone
        // format are checked in that order before ordering.
        btn_buy?.setOnClickListener {
            if (LoginHelper.isLogin(mContext)) {
                if (TextUtils.isEmpty(edt_user_name.text.toString())) {
                    showToast("你还没有留下你的大名哦")
                } else if (TextUtils.isEmpty(edt_user_phone.text.toString())) {
                    showToast("请输入购票人联系号码")
                } else if (!StringUtil.isPhoneLegal(edt_user_phone.text.toString())) {
                    showToast("请输入合法的手机号码")
                } else {
                    postTicketInfo(edt_user_name.text.toString(), edt_user_phone.text.toString())
                }
            } else openActivity(LoginActivity::class.java)
        }
        layout_site.setOnClickListener {
            // The list is created in initView, so it is never null here and only the empty case
            // shows a toast.
            if (siteInfoList != null && siteInfoList!!.size == 0) {
                showToast("暂无图片信息")
            } else {
                val bundle = Bundle()
                // The cast holds because initView assigns an ArrayList.
                bundle.putParcelableArrayList("siteInfo", siteInfoList as ArrayList<SiteDetail>)
                openActivity(SiteInfoActivity::class.java, bundle)
            }
        }
        // Count changes go through the bus, so each one is applied in updateUI against the current
        // cap and unit price.
        iv_add.setOnClickListener { EventUtil.getInstance().post(SimpleEvent(24, ADD_AMOUNT)) }
        iv_reduce.setOnClickListener { EventUtil.getInstance().post(SimpleEvent(24, REDUCE_AMOUNT)) }
    }

    private fun postTicketInfo(name: String, phone: String) {
        // The token is read at each order, so a sign-in made after this screen opened counts. The
        // order and its payment use this value.
        strToken = AppSharePreferenceMgr.get(mContext, "tokentest", "") as String?
        OkGo.get<String>(GlobalApi.buyTicket)
            .params("access_token", strToken)
            .params("buyer", name)
            .params("count", mTicketAmount)
            .params("midWayId", midWayId)
            .params("phone", phone)
            .params("scheduleRecordId", scheduleRecordId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e(TAG, response?.body().toString())
                    // The TypeToken keeps the generic type so that Gson can build the nested data
                    // object.
                    val type = object : TypeToken<CommonObjCallBack<BuyTicketSuccess?>>() {}.type
                    val callBack = Gson().fromJson<CommonObjCallBack<BuyTicketSuccess>>(response?.body(), type)
                    when (callBack.responseCode) {
                        // The order number goes out as a type 26 event, which opens the pay
                        // dialog.
                        ResponseConfig.SUCCESS -> EventUtil.getInstance().post(SimpleEvent(26, UPDATE_UI, callBack.data.number))
                        else -> {
                            showToast("购买车票失败  ${callBack.message}")
                        }
                    }
                }
            })
    }

    /**
     * Each call sets the current total, shows the dialog and attaches a new listener bound to this
     * order number.
     */
    private fun showPayDialog(number: String?) {
        if (mDialogPay != null) {
            mDialogPay?.price = "¥${ArithmeticUtils.format(totalPrice)}"
        }
        if (mDialogPay != null) {
            mDialogPay?.show()
        }
        if (mDialogPay != null) {
            mDialogPay?.setListener(object : DialogPay.onCallBackListener {
                override fun confirmBtn(mDialog: DialogPay) {
                    // 1 starts WeChat payment and 2 starts Alipay payment; any other value asks
                    // the user to choose a method.
                    when (mDialog.defaultPay) {
                        1 -> {
                            Toast.makeText(mContext, "正在进行微信支付", Toast.LENGTH_SHORT).show()
                            // No payment request is made while the token is null.
                            if (strToken != null) {
                                PayUtil.payWeixin(GlobalApi.payWeiXinTicket, number!!, strToken!!, this@TicketBuyActivity)
                            }
                        }
                        2 -> {
                            if (strToken != null) {
                                PayUtil.payAli(GlobalApi.payZhiFuBaoTicket, number!!, strToken!!, this@TicketBuyActivity)
                            }
                        }
                        else -> {
                            Toast.makeText(mContext, "请选择一种支付方式", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                // Closing the pay dialog opens a notice dialog whose confirm button calls
                // showPayDialog again with the same number.
                override fun closeBtn(mDialog: DialogPay) {
                    mDialog.dismiss()
                    showNoticeDialog(number.toString(), "¥${ArithmeticUtils.format(totalPrice)}")
                }
            })
        }
    }

    override fun onDestroy() {
        EventUtil.getInstance().unregister(this)
        super.onDestroy()
    }

    private fun initData() {
        OkGo.get<String>(GlobalApi.ticketDetail)
            .params("midWayId", midWayId)
            .params("scheduleRecordId", scheduleRecordId)
            .execute(object : StringDialogCallBack(this@TicketBuyActivity) {
                override fun onSuccess(response: Response<String>?) {
                    val type = object : TypeToken<CommonObjCallBack<TicketDetail?>?>() {}.type
                    val callBack = Gson().fromJson<CommonObjCallBack<TicketDetail>>(response?.body(), type)
                    when (callBack.responseCode) {
                        ResponseConfig.SUCCESS -> EventUtil.getInstance().post(SimpleEvent(24, UPDATE_UI, callBack.data))
                        // This code is accepted with no message, unlike other failures.
                        1016 -> {
                        }
                        else -> showToast("获取数据失败")
                    }
                }
            })
    }

    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUI(simpleEvent: SimpleEvent) {
        // 8 and 9 are payment results, 24 covers details and count changes, and 26 is a placed
        // order.
        when (simpleEvent.mEventType) {
            8 -> {
                Log.e(TAG, "支付成功")
                mDialogPay?.dismiss()
                showToast("支付成功")
                //跳转到车票详情
                val param = Bundle()
                // Only the number is filled in; the order id and status are passed as empty
                // strings.
                param.putString("ticketOrderId", "")
                param.putString("ticketStatus", "")
                param.putString("number", ticketNumber)
                param.putBoolean("fromItem", false)
                openActivityAndFinish(TicketDetailActivity::class.java, param)
            }
            9 -> {
                showToast("支付失败")
                mDialogPay?.dismiss()
            }
            24 -> {
                when {
                    simpleEvent.mEventValue == UPDATE_UI -> {
                        val ticketDetail: TicketDetail = simpleEvent.data as TicketDetail
                        // The count starts at 1, so the first total is a single ticket's price.
                        totalPrice = ticketDetail.price.toDouble()
                        mTicketTotal = ticketDetail.remainTicket
                        unitPrice = ticketDetail.price
                        tv_total_price.text = "￥${ticketDetail.price}"
                        tv_passenger_phone.text = "￥${ticketDetail.price}"
                        tv_start.text = ticketDetail.startSite
                        tv_end.text = ticketDetail.endSite
                        tv_ticket_info.text = ticketDetail.survey
                        tv_origin.text = ticketDetail.startLocation
                        tv_destination.text = ticketDetail.endLocation
                        tv_residual_number.text = "剩余${ticketDetail.remainTicket}张"
                        // rideTime is formatted as date and time, with two spaces between them.
                        tv_start_time.text = DateUtil.getCustomFormat(ticketDetail.rideTime, "yyyy-MM-dd  HH:mm")
                        // Each image becomes a SiteDetail labelled as a boarding or drop-off
                        // address for SiteInfoActivity.
                        ticketDetail.startSiteImages.map {
                            val obj = SiteDetail("上车地址", it.path, it.address)
                            siteInfoList!!.add(obj)
                        }
                        ticketDetail.endSiteImages.map {
                            val obj = SiteDetail("下车地址", it.path, it.address)
                            siteInfoList!!.add(obj)
                        }
                    }
                    simpleEvent.mEventValue == ADD_AMOUNT -> when {
                        // For example, with 3 tickets left and 3 already chosen, a toast appears
                        // and the count stays at 3.
                        mTicketAmount >= mTicketTotal -> showToast("请确认你需要购买的车票数目")
                        else -> {
                            mTicketAmount += 1
                            tv_ticket_amount.text = "${mTicketAmount}"
                            // For example, 2 tickets at a unit price of 12.5 give a total of 25.0.
                            totalPrice = ArithmeticUtils.mul(mTicketAmount, unitPrice, 2)
                            tv_total_price.text = "￥${totalPrice}"
                        }
                    }
                    simpleEvent.mEventValue == REDUCE_AMOUNT -> {
                        when {
                            // The count never goes below one ticket.
                            mTicketAmount <= 1 -> showToast("至少需要买一张票")
                            else -> {
                                mTicketAmount -= 1
                                tv_ticket_amount.text = "${mTicketAmount}"
                                totalPrice = ArithmeticUtils.mul(mTicketAmount, unitPrice, 2)
                                tv_total_price.text = "￥${totalPrice}"
                            }
                        }
                    }
                }
            }
            26 -> {
                // The number is stored before the dialog opens so that the success branch can
                // still read it after payment.
                ticketNumber = simpleEvent.data as String
                showPayDialog(ticketNumber)
            }
        }
    }

    /**
     * Tells the user that the order is still unpaid and offers to reopen payment for the same
     * order number.
     */
    private fun showNoticeDialog(number: String, notice: String) {
        val mDialog = DialogInfo(this)
        mDialog.setDialogTitle("等待支付")
        mDialog.setTvConfirm("去支付")
        mDialog.setDialogInfo("你购买的车票需要支付$notice,\n支付尚未成功,请重新支付")
        mDialog.setListener(object : DialogInfo.onCallBackListener {
            override fun confirmBtn(mDialog: DialogInfo) {
                showPayDialog(number)
                mDialog.dismiss()
            }

            override fun closeBtn(mDialog: DialogInfo) {
                mDialog.dismiss()
            }
        })
        mDialog.show()
    }
}
