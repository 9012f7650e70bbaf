/*
 * Books a home service: it shows the service passed in the launch intent, loads a default address,
 * lets the user pick a day, hour and ten-minute slot and optionally another address, then posts
 * the order. onCreate runs initBundleData, initViewAndEvent and initDefaultAddress in that order,
 * so tokenString and the inflated address views exist before the address request is sent.
 * serviceTime and addressId are the shared state: the picker listener and the two address paths
 * fill them, and onClick checks both before commitData sends them. The picker data is three
 * parallel lists indexed day, hour, minute, built so that today only offers slots still ahead.
 */
package com.aldatec.customer.module.homeservice

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.aldatec.customer.GlobalApi
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.AddressBean
import com.aldatec.customer.entity.CommonObjCallBack
import com.aldatec.customer.entity.ResponseEntity
import com.aldatec.customer.glidemanager.ImageDisplayUtil
import com.aldatec.customer.module.homeservice.bean.PickerViewData
import com.aldatec.customer.module.homeservice.bean.TimeBean
import com.aldatec.customer.module.mall.ManageAddressActivity
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.ui.dialog.DialogStatus
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.DateUtil
import com.aldatec.customer.utils.JsonUtil
import com.xujhin.pickerview.OptionsPickerView
import com.xujhin.pickerview.model.IPickerViewData
import kotlinx.android.synthetic.main.activity_appointment.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class AppointmentActivity : BaseActivity(), View.OnClickListener {

    private var serviceID: Long? = null
    private var serviceName: String? = null
    private var servicePic: String? = null
    private var serviceDesc: String? = null
    private var servicePrice: String? = null
    /**
     * Set only by the picker listener, as the full date plus " HH:mm", and sent as serviceDate.
     */
    private var serviceTime: String? = null
    /**
     * Null and 0 both mean no address yet; onClick rejects either, and onActivityResult stores 0
     * when the result lacks an id.
     */
    private var addressId: Int? = null
    private var userName: String? = null
    private var userPhone: String? = null
    private var userAddress: String? = null
    /**
     * Request code passed to openActivityForResult and matched again in onActivityResult.
     */
    private val CHOOSE_ADDRESS: Int = 0x1001
    private var tokenString: String? = null
    var strToken: String? = null

    /**
     * llayout_address holds exactly one of these two views at a time, swapped by removeAllViews
     * followed by addView.
     */
    private var addressView: View? = null
    private var addressEmptyView: View? = null

    /**
     * These live inside addressView rather than the activity layout, so initViewAndEvent looks
     * them up there after inflating it.
     */
    private var mTvAddressPhone: TextView? = null
    private var mTvAddressName: TextView? = null
    private var mTvAddressAddress: TextView? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back_left -> finish()
            R.id.rlayout_time -> showDateDialog()
            R.id.llayout_address -> {
                val bundle = Bundle()
                // The chosen address comes back through onActivityResult under CHOOSE_ADDRESS.
                bundle.putBoolean("clickable", true)
                openActivityForResult(ManageAddressActivity::class.java, CHOOSE_ADDRESS, bundle)
            }
            R.id.btn_input -> {
                // The time is checked before the address, so only one toast shows even when both
                // are missing.
                if (serviceTime == null) showToast("请选择上门服务时间")
                else if ((addressId ?: 0) == 0) showToast("请确认地址")
                else commitData()
            }
        }
    }

    private fun showDateDialog() {
        val pvOptions = OptionsPickerView<TimeBean>(mContext)
        //选项1
        val listDay: ArrayList<TimeBean> = arrayListOf()
        //选项2
        val listHour: ArrayList<ArrayList<String>> = arrayListOf()
        //选项3
        val listMinute: ArrayList<ArrayList<ArrayList<IPickerViewData>>> = arrayListOf()

        // The first day carries the today label; the listener recognises that label and swaps in
        // DateUtil.getToday().
        listDay.add(TimeBean("今天"))

        // Adds the next five days, so six days are offered in all.
        for (i in 1..5) {
            listDay.add(TimeBean(getDateAfter(i)))
        }

        // index 0 is today and only offers the remaining hours; the other days offer every hour
        for (index in 0..listDay.size) {
            var minuteList: ArrayList<ArrayList<IPickerViewData>>
            var hourList: ArrayList<String>
            when (index) {
                0 -> {
                    // Both today builders apply the same rounding past minute 45, so their lengths
                    // agree; at 14:50 both start at hour 15 and give 9 entries.
                    minuteList = getTodayHourMinData()
                    hourList = getTodayHourData()
                    listHour.add(hourList)
                    listMinute.add(minuteList)
                }

                else -> {
                    hourList = getHourData()
                    minuteList = getHourMinData()
                    listHour.add(hourList)
                    listMinute.add(minuteList)
                }
            }
        }

        // The three lists are indexed in parallel, [day][hour][minute], so listMinute[d] needs one
        // minute list for each hour in listHour[d].
        pvOptions.setPicker(listDay, listHour, listMinute, true)
        // The title is a single space, so no title text shows.
        pvOptions.setTitle(" ")

        // No wheel wraps around, so scrolling stops at the first and last entries.
        pvOptions.setCyclic(false, false, false)

        // Starts on the first day, hour and minute, which is the earliest slot offered.
        pvOptions.setSelectOptions(0, 0, 0)

        pvOptions.setOnoptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {

            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int) {
                // Late in the evening today's last hour may have no minute left to pick.
                if (listMinute[options1][option2].isEmpty()) return
                // dropLast(1) strips the trailing hour / minute unit
                val day = listDay[options1].pickerViewText + " ${listHour[options1][option2].dropLast(1)}:" +
                        listMinute[options1][option2][options3].pickerViewText.dropLast(1)

                // The date is rebuilt apart from the label, so serviceTime always carries a year
                // while the screen shows the shorter label.
                var date = listDay[options1].pickerViewText
                // Dates of this year come from getDateAfter as "MM-dd", 5 characters, which is
                // under 9 and gets the year prepended; other years arrive as "yyyy-MM-dd", 10
                // characters, and are kept.
                if (date == "今天") {
                    date = DateUtil.getToday()
                } else if (date.length < 9) {
                    // dates of this year are shown without the year, so prepend it
                    date = SimpleDateFormat("yyyy").format(Date()) + "-" + listDay[options1].pickerViewText
                }
                // With hour "09点" and minute "30分", each dropLast(1) leaves "09" and "30", giving
                // the date followed by " 09:30".
                serviceTime = date + " ${listHour[options1][option2].dropLast(1)}:" +
                        listMinute[options1][option2][options3].pickerViewText.dropLast(1)

                // The screen shows the label form held in day, not the full date held in
                // serviceTime.
                tv_service_time.text = day
                Log.e(TAG, day)
                Log.e(TAG, serviceTime)
            }

        })

        pvOptions.show()
    }

    /**
     * Lists today's hours from the current one to 23, moving to the next hour once the minute
     * passes 45; hour 23 never moves on, so at 23:55 the list is just "23点".
     */
    private fun getTodayHourData(): ArrayList<String> {
        var hour = currentHour()
        if (hour < 23 && currentMin() > 45) {
            hour++
        }
        val hourList = arrayListOf<String>()

        for (i in hour..23) {
            // Zero-padding keeps every label at two digits plus one unit character, which the
            // listener's dropLast(1) relies on to leave "HH".
            if (i < 10) {
                hourList.add("0" + i.toString() + "点")
            } else {
                hourList.add(i.toString() + "点")
            }
        }
        return hourList
    }

    private fun getHourData(): ArrayList<String> {
        val hourList = arrayListOf<String>()
        for (i in 0..23) {
            if (i >= 10) {
                hourList.add(i.toString() + "点")
            } else {
                hourList.add("0" + i.toString() + "点")
            }
        }
        return hourList
    }

    /**
     * One full minute list for each of the 24 hours, matching getHourData entry for entry.
     */
    private fun getHourMinData(): ArrayList<ArrayList<IPickerViewData>> {
        val list = arrayListOf<ArrayList<IPickerViewData>>()
        for (i in 0..23) {
            val minList = getMinData()
            list.add(minList)
        }

        return list
    }

    /**
     * Builds one minute column per hour that today offers. Only the first hour is cut down by
     * getTodayMinData. For example, at 14:50 currentH becomes 15, so hours = 9 rows, matching
     * 15点..23点; like getTodayHourData, hour 23 never moves on.
     */
    private fun getTodayHourMinData(): ArrayList<ArrayList<IPickerViewData>> {
        var currentH = currentHour()
        if (currentH < 23 && currentMin() > 45) {
            currentH++
        }
        // Matches the count of getTodayHourData, which runs currentH..23; at 23:55 currentH stays
        // 23, so hours is 1.
        val hours = 24 - currentH
        val list = arrayListOf<ArrayList<IPickerViewData>>()

        for (j in 0 until hours) {
            // Once the first hour has moved on to the next one, all of its minutes are still ahead.
            if (j == 0 && currentH == currentHour()) {
                // When the first hour has not moved on, its minutes are cut to those still ahead;
                // at 23:55 this list is empty, which is the case the listener returns on.
                val minList = getTodayMinData()
                list.add(minList)

            } else {
                val minList = getMinData()
                list.add(minList)
            }
        }

        return list
    }

    /**
     * Index i stands for i*10 minutes, starting at the next ten-minute mark, min / 10 + 1. For
     * example, at minute 20 the loop runs 3..5 and offers 30分, 40分 and 50分 for the first hour of today.
     */
    private fun getTodayMinData(): ArrayList<IPickerViewData> {
        val min = currentMin()
        val minList = arrayListOf<IPickerViewData>()
        // The start is at least 1, so the list never includes 00分; from minute 50 on the range
        // 6..5 is empty.
        for (i in min / 10 + 1..5) {
            if (i == 0) {
                minList.add(PickerViewData("00分"))
            } else {

                minList.add(PickerViewData((i * 10).toString() + "分"))
            }
        }
        return minList
    }

    private fun getMinData(): ArrayList<IPickerViewData> {
        val minList = arrayListOf<IPickerViewData>()
        // Six entries, 00分 through 50分 in steps of ten.
        for (i in 0..5) {
            if (i == 0) {
                minList.add(PickerViewData("00分"))
            } else
                minList.add(PickerViewData((i * 10).toString() + "分"))

        }

        return minList
    }

    @SuppressLint("SimpleDateFormat")
    private fun getDateAfter(i: Int): String {
        val c = Calendar.getInstance()
        // Calendar is lenient by default, so a day of the year past the end rolls into the next
        // year; isThisYear then picks the format that keeps the year.
        c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + i)
        val date = c.time
        val format: SimpleDateFormat
        format = if (DateUtil.isThisYear(date)) {
            SimpleDateFormat("MM-dd")
        } else {
            SimpleDateFormat("yyyy-MM-dd")
        }
        return format.format(date)
    }

    private fun currentMin(): Int {
        return Calendar.getInstance().get(Calendar.MINUTE)
    }

    private fun currentHour(): Int {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    }

    private fun commitData() {
        // Nothing is sent unless both serviceID and addressId are non-null; onClick has already
        // rejected a null or 0 addressId.
        serviceID?.let { id ->
            addressId?.let { aId ->
                OkGo.post<String>("https://api.example/mc/toHomeService/order/add.json")
                        .params("access_token", tokenString)
                        .params("addressId", aId)
                        .params("id", id)
                        .params("serviceDate", serviceTime)
                        .params("remark", edt_others.text.toString())
                        .execute(object : StringCallback() {

                            override fun onSuccess(response: Response<String>?) {

                                val type = object : TypeToken<CommonObjCallBack<Any>>() {}.type
                                // The body is parsed into a generic CommonObjCallBack; only
                                // responseCode and message are read from it.
                                val back = JsonUtil.fromJson<CommonObjCallBack<Any>>(response?.body(), type)

                                // On success either dialog button dismisses the dialog and
                                // finishes the activity; any other code just shows the server's
                                // message as a toast.
                                if (back.responseCode == ResponseConfig.SUCCESS) {

                                    val dialog = DialogStatus(mContext)

                                    dialog.setDialogTitle("预约成功")
                                    dialog.setDialogInfo("请耐心等待，保持电话畅通。\n服务人员会尽快与您联系。")
                                    dialog.setListener(object : DialogStatus.onCallBackListener {
                                        override fun closeBtn(dialogStatus: DialogStatus) {
                                            dialogStatus.dismiss()
                                            finish()
                                        }

                                        override fun confirmBtn(dialogStatus: DialogStatus) {
                                            dialogStatus.dismiss()
                                            finish()
                                        }

                                    })
                                    dialog.show()

                                } else {
                                    showToast(back.message)
                                }

                            }
                        })
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            CHOOSE_ADDRESS -> {
                // Only this result code updates the address; any other result, such as leaving
                // without a choice, keeps the current one.
                if (resultCode == 4112) {//返回选择地址结果
                    Log.e(TAG, "选择地址返回")
                    // A result with this code must carry extras; without them this throws.
                    val extras = data?.extras ?: throw NullPointerException()
                    if (!extras.isEmpty) {
                        extras.apply {
                            // A missing addressID gives 0, which onClick then treats as no address
                            // chosen.
                            addressId = this.getInt("addressID", 0)
                            userName = this.getString("userName")
                            userPhone = this.getString("userPhone")
                            userAddress = this.getString("userAddress")
                            // The picked address replaces whichever view was showing, even the
                            // empty-address view.
                            llayout_address.removeAllViews()
                            llayout_address.addView(addressView)
                            mTvAddressPhone?.text = userPhone
                            mTvAddressName?.text = userName
                            mTvAddressAddress?.text = userAddress
                        }
                    }
                }
            }
        }
    }

    private fun initDefaultAddress() {
        // The first address the server returns becomes the default; an empty list, a non-success
        // code or a request error each show addressEmptyView instead.
        OkGo.get<String>(GlobalApi.getAddress).params("access_token", tokenString)
                .params("fields", "")
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.e(TAG, "onSuccess")
                        // A null response changes nothing, so llayout_address keeps whatever it
                        // held.
                        response?.apply {
                            Log.e(TAG, response.toString())
                            val result: ResponseEntity<List<AddressBean>>?
                            val type = object : TypeToken<ResponseEntity<List<AddressBean>>>() {}.type
                            // This parses with Gson directly, while commitData goes through
                            // JsonUtil.
                            result = Gson().fromJson(this.body(), type)
                            result?.apply {
                                when (this.responseCode) {
                                    ResponseConfig.SUCCESS -> {
                                        val addressList: List<AddressBean> = this.data
                                        // Only the first entry is used; the rest of the list is
                                        // ignored.
                                        if (!addressList.isEmpty()) {
                                            val address = addressList[0]
                                            llayout_address.removeAllViews()
                                            llayout_address.addView(addressView)
                                            addressId = address.id
                                            userName = address.deliveryName
                                            userPhone = address.deliveryPhone
                                            userAddress = address.deliveryAddress
                                            mTvAddressPhone?.text = userPhone
                                            mTvAddressName?.text = userName
                                            mTvAddressAddress?.text = userAddress
                                        } else {
                                            llayout_address.removeAllViews()
                                            llayout_address.addView(addressEmptyView)
                                        }
                                    }
                                    else -> {
                                        llayout_address.removeAllViews()
                                        llayout_address.addView(addressEmptyView)
                                    }
                                }
                            }
                        }
                    }

                    override fun onError(response: Response<String>?) {
                        llayout_address.removeAllViews()
                        llayout_address.addView(addressEmptyView)
                    }

                })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the address screen scrolls the page to y = 20
        // again.
        scrollView.smoothScrollTo(0, 20)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appointment)
        initBundleData()
        initViewAndEvent()
        initDefaultAddress()
    }

    private fun initBundleData() {
        // Bundle.getLong returns 0 when "id" is absent, so serviceID is then 0 rather than null
        // and commitData still sends it.
        serviceID = intent.extras.getLong("id")
        serviceName = intent.extras.getString("name")
        servicePic = intent.extras.getString("pic")
        serviceDesc = intent.extras.getString("desc")
        servicePrice = intent.extras.getString("price")
        // The cover image and the texts are filled here, which needs setContentView to have run
        // first in onCreate.
        ImageDisplayUtil.showImageView(mContext, servicePic, iv_house_cover)
        tv_house_title.text = serviceName
        tv_house_desc.text = serviceDesc
        tv_price.text = servicePrice
    }

    private fun initViewAndEvent() {
        tv_page_name.text = "预约服务"
        // The token defaults to an empty string, so both requests still send access_token when
        // none is stored.
        tokenString = AppSharePreferenceMgr.get(mContext, "tokentest", "") as String
        // Inflated with no parent so they can later be added to llayout_address by hand.
        addressView = layoutInflater.inflate(R.layout.layout_address, null, false)
        addressEmptyView = layoutInflater.inflate(R.layout.layout_address_empty, null, false)
        mTvAddressAddress = addressView?.findViewById(R.id.tv_address)
        mTvAddressName = addressView?.findViewById(R.id.tv_user_name)
        mTvAddressPhone = addressView?.findViewById(R.id.tv_user_phone)

        // All four clickable views share onClick, which dispatches on the view id.
        back_left.setOnClickListener(this)
        rlayout_time.setOnClickListener(this)
        llayout_address.setOnClickListener(this)
        btn_input.setOnClickListener(this)

    }

}
