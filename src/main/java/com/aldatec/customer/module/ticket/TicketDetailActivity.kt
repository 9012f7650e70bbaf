/*
 * Shows the details of one ticket order. onCreate reads the order id, number, status and origin
 * flag from the intent extras, sets which panels are visible from them, then requests the order
 * detail with OkGo. A successfully parsed reply is not applied directly; it is posted as a
 * SimpleEvent of type 25 with value UPDATE_UI, which updateUI receives on the main thread through
 * the event bus. updateUI fills the text views and collects the site images that the site panel
 * passes to SiteInfoActivity. The screen registers on the bus before the request starts and
 * unregisters in onDestroy.
 */
package com.aldatec.customer.module.ticket

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.aldatec.customer.GlobalApi
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.CommonObjCallBack
import com.aldatec.customer.entity.SiteDetail
import com.aldatec.customer.entity.TicketOrderDetail
import com.aldatec.customer.event.EventUtil
import com.aldatec.customer.event.SimpleEvent
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.ArithmeticUtils
import com.aldatec.customer.utils.DateUtil.getCustomFormat
import com.aldatec.customer.utils.DateUtil.getSecond
import com.aldatec.customer.widget.ChangeLightImageView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TicketDetailActivity : BaseActivity(){
    var ticketOrderId: String? = null
    var ticketStatus: String? = null
    var isFromItem: Boolean = false
    var orderNumber: String? = null
    /**
     * Filled only by updateUI, so it stays empty until the detail reply arrives, and a site tap
     * before then shows the no-images toast.
     */
    var siteInfoList: MutableList<SiteDetail>? = null
    /**
     * Paired with event type 25 so updateUI can tell its own detail event apart from other
     * SimpleEvents on the bus.
     */
    val UPDATE_UI: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticket_detail)
        // These keys must match the ones the launching screen puts in the bundle; a missing string
        // key leaves the field null.
        ticketOrderId = intent.extras.getString("ticketOrderId")
        isFromItem = intent.extras.getBoolean("fromItem")
        orderNumber = intent.extras.getString("number")
        ticketStatus = intent.extras.getString("ticketStatus")
        // Registration has to come before initData starts the request, because the reply reaches
        // updateUI only as a bus event.
        EventUtil.getInstance().register(this)
        initViewAndEvent()
        initData()
    }

    private fun initViewAndEvent() {
        findViewById<TextView>(R.id.tv_page_name).text = "车票详情"
        findViewById<ChangeLightImageView>(R.id.back_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // Created before initData runs, so the non-null assertions in updateUI hold when the reply
        // arrives.
        siteInfoList = ArrayList()
        // Wait_Check shows the code panel. Checked and Refund hide it and show the status panel
        // with matching text. Any other or null status only hides the status panel and leaves the
        // code panel at its layout default.
        when (ticketStatus) {
            "Wait_Check" -> {
                findViewById<ConstraintLayout>(R.id.layout_code).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.layout_ticket_status).visibility = View.GONE
            }
            "Checked" -> {
                findViewById<ConstraintLayout>(R.id.layout_code).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.layout_ticket_status).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_status).text = "已使用"
                findViewById<TextView>(R.id.tv_status_info).text = "车票通过验证,祝你乘车愉快"
            }
            "Refund" -> {
                findViewById<ConstraintLayout>(R.id.layout_code).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.layout_ticket_status).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_status).text = "已退票"
                findViewById<TextView>(R.id.tv_status_info).text = "您的车票已完成退票，谢谢"
            }else -> findViewById<ConstraintLayout>(R.id.layout_ticket_status).visibility = View.GONE
        }


        // This runs after the status switch, so when the screen is not opened from a list item,
        // the code panel and the success panel are shown whatever the status is.
        if (isFromItem) {
            findViewById<ConstraintLayout>(R.id.layout_success).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.layout_code).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.layout_success).visibility = View.VISIBLE
        }
        findViewById<ConstraintLayout>(R.id.layout_site).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (siteInfoList?.size == 0) {
                    showToast("暂无图片信息")
                } else {
                    var bundle: Bundle = Bundle()
                    // The cast holds because the field is only ever assigned an ArrayList, in
                    // initViewAndEvent.
                    bundle.putParcelableArrayList("siteInfo", siteInfoList as ArrayList<SiteDetail>)
                    openActivity(SiteInfoActivity::class.java, bundle)
                }

            }
        })
    }

    private fun initData() {
        // The token is read from app preferences and sent with the order id and number as query
        // parameters.
        var accessToken = AppSharePreferenceMgr.get(mContext, "tokentest", "") as String
        OkGo.get<String>(GlobalApi.ticketOrderDetail)
                .params("access_token", accessToken)
                .params("orderId", ticketOrderId)
                .params("number", orderNumber)
                .execute(object : StringCallback() {
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        showToast("请求数据失败")
                    }

                    override fun onSuccess(response: Response<String>?) {
                        val type = object : TypeToken<CommonObjCallBack<TicketOrderDetail>>() {

                        }.type
                        // A Gson parse failure is caught here, so a bad body leaves back null
                        // instead of throwing inside the callback.
                        val back: CommonObjCallBack<TicketOrderDetail>? = try { Gson().fromJson(response?.body(), type) } catch (e: JsonParseException) { null }
                        // Only 1001 counts as success; an empty or unreadable body or any other code
                        // shows the failure toast.
                        when (back?.responseCode) {
                            // The parsed detail is handed over through the bus instead of being
                            // used here; updateUI applies it on the main thread.
                            ResponseConfig.SUCCESS -> EventUtil.getInstance().post(SimpleEvent(25, UPDATE_UI, back.data))
                            else -> showToast("请求数据失败")
                        }
                    }
                })
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops a reply that arrives after the screen closes
        // from reaching updateUI.
        EventUtil.getInstance().unregister(this)
        super.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUI(event: SimpleEvent) {
        // Any event with a different type or value is ignored.
        if (event.mEventType == 25 && event.mEventValue == UPDATE_UI) {
            val ticketOrderDetail = event.data as TicketOrderDetail
            findViewById<TextView>(R.id.tv_start_time).text = ticketOrderDetail.rideTime.getCustomFormat("yyyy-MM-dd  HH:mm");
            findViewById<TextView>(R.id.tv_start).text = ticketOrderDetail.startSite
            findViewById<TextView>(R.id.tv_end).text = ticketOrderDetail.endSite
            findViewById<TextView>(R.id.tv_ticket_info).text = ticketOrderDetail.survey
            findViewById<TextView>(R.id.tv_origin).text = ticketOrderDetail.startLocation
            findViewById<TextView>(R.id.tv_destination).text = ticketOrderDetail.endLocation
            findViewById<TextView>(R.id.tv_passenger_name).text = ticketOrderDetail.buyer
            findViewById<TextView>(R.id.tv_passenger_phone).text = ticketOrderDetail.phone
            findViewById<TextView>(R.id.tv_order_time).text = ticketOrderDetail.orderTime.getSecond()
            findViewById<TextView>(R.id.tv_payway).text = ticketOrderDetail.payWay
            findViewById<TextView>(R.id.tv_order_total).text = ("¥"+ArithmeticUtils.format(ticketOrderDetail.totalPrice))
            findViewById<TextView>(R.id.tv_amount).text = ("共"+ticketOrderDetail.count.toString()+"张")
            // Each seat gets the seat suffix and a separator, and dropLast(1) removes only the
            // final separator. For example, seats 3 and 4 give 3座、4座, and an empty seat list gives
            // empty text.
            val searNumberSb = StringBuilder()
             ticketOrderDetail.searNumber.map { searNumberSb.append(it+"座、")  }
            findViewById<TextView>(R.id.tv_site_number).text = searNumberSb.dropLast(1)
            // split the code into two halves with a gap in the middle
            val half = (ticketOrderDetail.code.length/2)
            var index = 0
            val codeSb: StringBuilder = StringBuilder()
            ticketOrderDetail.code.forEach {
                // The post-increment compares the current character's index before advancing, so
                // the gap comes before the character at position half.
                if(index++ == half){
                    codeSb.append("  ")
                }
                codeSb.append(it)
            }
            findViewById<TextView>(R.id.tv_code).text = codeSb

            // Each matching event appends to the list without clearing it. Drop-off images are
            // added before pick-up images, and each one is labelled with its address type.
            ticketOrderDetail.endSiteImages.map {
                var siteInfo = SiteDetail("下车地址",it.path,it.address)
                siteInfoList!!.add(siteInfo)
            }

            ticketOrderDetail.startSiteImages.map {
                var siteInfo = SiteDetail("上车地址",it.path,it.address)
                siteInfoList!!.add(siteInfo)
            }
        }
    }

}
