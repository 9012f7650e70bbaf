/*
 * Builds the health overview's tab fragments. Each is created with a member id in its arguments
 * and registers on the EventBus while its view exists; on the sticky member selection it stores
 * the new id and calls onMemberChanged. The data, moment and plan tabs keep the base's empty page.
 * FragmentReport overrides the hook to reload that member's reports from the first page, then
 * fetches further pages as the list scrolls.
 */
package com.aldatec.customer.module.heath

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.aldatec.customer.GlobalApi
import com.aldatec.customer.GlobalConfig
import com.aldatec.customer.R
import com.aldatec.customer.event.EventUtil
import com.aldatec.customer.event.SimpleEvent
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.JsonUtil
import com.aldatec.customer.widget.CustomLoadMoreView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A tab of the health overview for one member: the id comes under "userID" and then follows the member
 * HealthMainActivity selects (sticky event 40 / A2F). In this plain form the tab is an empty-data page.
 */
open class HealthTabFragment : Fragment() {
    var userID: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getLong gives 0 when arguments exist without the key, and userID stays null when there
        // are no arguments.
        userID = arguments?.getLong("userID")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.layout_health_empty, container, false)

    // Registered while the view exists, so a selection (the sticky one at once) always has a view to fill.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventUtil.getInstance().register(this)
    }

    override fun onDestroyView() {
        EventUtil.getInstance().unregister(this)
        super.onDestroyView()
    }

    /**
     * MAIN runs the handler on the UI thread, where onMemberChanged may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMemberSelected(event: SimpleEvent) {
        // Other events sharing the bus are ignored; data must be the member's Long id.
        if (event.mEventType == 40 && event.mEventValue == HealthMainActivity.A2F) {
            userID = event.data as Long
            onMemberChanged()
        }
    }

    /**
     * A hook for subclasses; the base tab does nothing on a change.
     */
    open fun onMemberChanged() {}
}

/**
 * Stores the id under the key onCreate reads. A null id throws here, so every newInstance needs
 * one.
 */
private fun <T : Fragment> T.forUser(userID: Long?): T {
    arguments = Bundle().apply { putLong("userID", userID!!) }
    return this
}

class FragmentData : HealthTabFragment() {
    companion object {
        fun newInstance(userID: Long?): Fragment = FragmentData().forUser(userID)
    }
}

class FragmentMoment : HealthTabFragment() {
    companion object {
        fun newInstance(userID: Long?): Fragment = FragmentMoment().forUser(userID)
    }
}

class FragmentPlan : HealthTabFragment() {
    companion object {
        fun newInstance(userID: Long?): Fragment = FragmentPlan().forUser(userID)
    }
}

/** The 体检 tab: the selected member's health reports, page by page; a row opens its report. */
class FragmentReport : HealthTabFragment() {
    /**
     * The adapter lives as long as the fragment, so its rows outlast a view rebuild until the next
     * selection reloads them.
     */
    private val mAdapter = AdapterHealthReport()
    /**
     * Holds the last page loaded; it advances only on a successful reply for the current member.
     */
    private var pageStart = GlobalConfig.first_page

    companion object {
        fun newInstance(userID: Long?): Fragment = FragmentReport().forUser(userID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.layout_fragment_report, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val rv = view.findViewById<RecyclerView>(R.id.rv_report)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = mAdapter
        mAdapter.setEmptyView(layoutInflater.inflate(R.layout.layout_health_empty, rv, false))
        mAdapter.setLoadMoreView(CustomLoadMoreView())
        // Asks for the page after the last one loaded: with pages 1 and 2 in, the next request is
        // page 3, and a failed page is requested again under the same number.
        mAdapter.setOnLoadMoreListener({ loadReports(pageStart + 1) }, rv)
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val bundle = Bundle()
            bundle.putLong("reportId", (adapter.data[position] as HealthReportData).id)
            startActivity(Intent(context, ReportDetailActivity::class.java).putExtras(bundle))
        }
        // super runs last because its registration delivers any posted sticky selection at once,
        // which loads reports, so the adapter and its listeners must already be in place.
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * A new member always starts again at page 1.
     */
    override fun onMemberChanged() = loadReports(GlobalConfig.first_page)

    private fun loadReports(page: Int) {
        // Captured so the reply can be checked against the member who is selected when it arrives.
        val member = userID
        OkGo.get<String>(GlobalApi.healthReportList)
            .params("access_token", AppSharePreferenceMgr.get(context!!, "tokentest", "") as String)
            .params("customerId", member!!)
            .params("page.pn", page)
            .params("page.size", GlobalConfig.page_size)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val type = object : TypeToken<CommonEntity<HealthReport>>() {}.type
                    val rsp = JsonUtil.fromJson<CommonEntity<HealthReport>>(response?.body(), type)
                    // A reply for a member no longer selected is dropped.
                    if (member != userID) return
                    // Page 1 replaces the rows, which clears the previous member's reports; later
                    // pages append.
                    if (page == GlobalConfig.first_page) mAdapter.data.clear()
                    // A refused page adds nothing; a refused first page leaves the list empty.
                    if (rsp.responseCode != ResponseConfig.SUCCESS) {
                        mAdapter.notifyDataSetChanged()
                        return
                    }
                    pageStart = page
                    // With page_size 10, a page of 7 rows ends paging; a page of 10 rows keeps
                    // paging open, and an empty next page then ends it.
                    mAdapter.addData(rsp.data.elements)
                    // A page shorter than page_size is the last one.
                    if (rsp.data.elements.size < GlobalConfig.page_size) mAdapter.loadMoreEnd() else mAdapter.loadMoreComplete()
                }

                override fun onError(response: Response<String>?) {
                    // Any failed request, first page or later, marks load more as failed, and the
                    // list and pageStart stay as they were.
                    mAdapter.loadMoreFail()
                }
            })
    }
}

/**
 * Report rows show the file name and check time exactly as they arrive.
 */
private class AdapterHealthReport :
    BaseQuickAdapter<HealthReportData, BaseViewHolder>(R.layout.item_health_report, ArrayList()) {
    override fun convert(helper: BaseViewHolder, item: HealthReportData) {
        helper.setText(R.id.tv_file_name, item.fileName).setText(R.id.tv_check_time, item.checkTime)
    }
}
