/*
 * Shows the user's tickets as one sectioned list built from two requests made one after the other.
 * The valid-ticket request runs with a loading dialog and appends its entries to mDataList, the
 * list the adapter renders. When it ends, it starts the invalid-ticket request, which appends a
 * header section and then its own entries. Pull-to-refresh empties the list and runs the whole
 * chain again. Tapping a non-header row opens TicketDetailActivity. onCreate must call
 * initViewAndEvent before loading, because that call creates the list and the adapter and sets the
 * lateinit token.
 */
package com.aldatec.customer.module.ticket

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.aldatec.customer.GlobalApi
import com.aldatec.customer.GlobalConfig
import com.aldatec.customer.R
import com.aldatec.customer.adapter.AdapterMyTicket
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.CommonListCallBack
import com.aldatec.customer.entity.CommonObjCallBack
import com.aldatec.customer.entity.MyTicketInfo
import com.aldatec.customer.entity.TicketInvalid
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.network.StringDialogCallBack
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.widget.ChangeLightImageView

class MyTicketsActivity : BaseActivity() {

    /**
     * This is the same list instance handed to the adapter in initViewAndEvent, so both requests
     * update the screen by appending here and calling notifyDataSetChanged; assigning a new list
     * object would cut it off from the adapter.
     */
    private var mDataList: MutableList<AdapterMyTicket.MyTicketSection>? = null
    private var mAdapter: AdapterMyTicket? = null
    private var mCurrentPage: Int = 0
    /**
     * Both paging values are overwritten from GlobalConfig in initViewAndEvent before any request
     * reads them.
     */
    private var mPageSize: Int = 1
    private var mHeaderView: View? = null
    private lateinit var strToken: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_tickets)
        initViewAndEvent()
        initTicketData()
    }

    /**
     * 车票
     */
    private fun initTicketData() {
        // Reads the access token from the same preference key as strToken, with an empty string as
        // the default.
        val token = AppSharePreferenceMgr.get(mContext, "tokentest", "") as String
        OkGo.get<String>(GlobalApi.myTicket).params("access_token", token).execute(object : StringDialogCallBack(this) {
            override fun onSuccess(response: Response<String>?) {
                val type = object : TypeToken<CommonListCallBack<MyTicketInfo>>() {

                }.type
                val commonListCallBack = Gson().fromJson<CommonListCallBack<MyTicketInfo>>(response?.body(), type)
                // Any code other than success only shows a toast and leaves the list as it is;
                // onFinish still stops the spinner and starts the invalid-ticket request.
                when (commonListCallBack.responseCode) {
                    ResponseConfig.SUCCESS -> {
                        // When no valid tickets come back, the inflated header layout becomes the
                        // adapter's empty view; the invalid-ticket request still runs afterwards
                        // from onFinish.
                        if (commonListCallBack.data.isNotEmpty()) {
                            val listSection = commonListCallBack.data.map { AdapterMyTicket.MyTicketSection(it) }
                            listSection.forEach { mDataList?.add(it) }
                        } else {
                            mAdapter?.setEmptyView(mHeaderView)
                        }
                        mAdapter?.notifyDataSetChanged()
                    }
                    else -> {
                        showToast("请求数据失败")
                    }
                }
            }

            // onFinish runs after both success and failure. The invalid-ticket request therefore
            // starts only after the valid tickets have been appended, which keeps them above the
            // invalid section, and the refresh spinner stops whatever the answer.
            override fun onFinish() {
                super.onFinish()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                initTicketInvalidData(false)
            }
        })
    }

    /**
     * 无效车票
     */
    private fun initTicketInvalidData(isLoadMore: Boolean) {
        // Sends the page number and size taken from GlobalConfig. strToken is lateinit, so this
        // may run only after initViewAndEvent has assigned it, which the call order in onCreate
        // ensures.
        OkGo.get<String>(GlobalApi.myTicketInvalid)
                .params("access_token", strToken)
                .params("page.pn", mCurrentPage)
                .params("page.size", mPageSize)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        val type = object : TypeToken<CommonObjCallBack<TicketInvalid>>() {

                        }.type
                        val commonObjCallBack = Gson().fromJson<CommonObjCallBack<TicketInvalid>>(response?.body(), type)
                        when (commonObjCallBack.responseCode) {
                            ResponseConfig.SUCCESS -> {
                                // The header section is added only when at least one element came
                                // back, so an empty page leaves no bare header in the list.
                                if (commonObjCallBack.data.elements.isNotEmpty()) {
                                    val headerSection = AdapterMyTicket.MyTicketSection(true, "未使用")
                                    mDataList?.add(headerSection)
                                    val listSection = commonObjCallBack.data.elements.map { AdapterMyTicket.MyTicketSection(it) }
                                    listSection.forEach { mDataList?.add(it) }
                                    mAdapter?.notifyDataSetChanged()

                                }
                            }
                            else -> {
                                showToast("请求数据失败")
                            }
                        }
                    }
                })
    }


    private fun initViewAndEvent() {
        findViewById<TextView>(R.id.tv_page_name).text = "我的车票"
        strToken = AppSharePreferenceMgr.get(mContext, "tokentest", "") as String
        mCurrentPage = GlobalConfig.first_page
        mPageSize = GlobalConfig.page_size
        findViewById<ChangeLightImageView>(R.id.back_left).setOnClickListener {
            finish()
        }
        mDataList = arrayListOf()
        mAdapter = AdapterMyTicket(mDataList)
        findViewById<RecyclerView>(R.id.rv_ticket).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_ticket).adapter = mAdapter
        // Inflated without a parent; it is attached only when initTicketData sets it as the empty
        // view.
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.header_ticket, null, false)
        // Header sections carry only a label, so taps on them are ignored; item sections pass the
        // ticket's order id and status, an empty number and fromItem=true to the detail screen.
        mAdapter!!.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val section = adapter.data[position] as AdapterMyTicket.MyTicketSection
            if (!section.isHeader) {
                val bundle = Bundle()
                bundle.putString("ticketOrderId", section.t.orderId)
                bundle.putString("ticketStatus", section.t.status)
                bundle.putString("number", "")
                bundle.putBoolean("fromItem", true)
                openActivity(TicketDetailActivity::class.java, bundle)
            }
        }
        // The list must be cleared first because both requests only append. The spinner stops when
        // the valid-ticket request ends.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { mDataList?.clear(); initTicketData() }

    }


}
