/*
 * Lists bus schedules grouped by date. Each element of the response becomes a header section
 * holding its date, followed by one item section for each of its midway lines. Pull-to-refresh
 * runs the same first-page request again. A listener on the AppBarLayout's offset tracks the
 * expanded, collapsed and intermediate states, and it swaps the title text and back icon only when
 * the state changes. Tapping a line item opens TicketBuyActivity with the midway line id and the
 * schedule record id.
 */
package com.aldatec.customer.module.ticket

import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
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
import com.aldatec.customer.adapter.AdapterTicket
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.CommonObjCallBack
import com.aldatec.customer.entity.TicketSchedule
import com.aldatec.customer.event.EventUtil
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.widget.ChangeLightImageView

/**
 * 汽车票
 * */
class TicketActivity : BaseActivity() {


    //列表数据
    private var list: MutableList<AdapterTicket.TicketSection>? = null
    private var adapterTicket: AdapterTicket? = null
    /**
     * Null until the first offset callback, so the first callback that reaches either end applies
     * the matching expanded or collapsed look.
     */
    private var state: CollapsingToolbarLayoutState? = null
    //token
    private var tokenString: String? = null

    private enum class CollapsingToolbarLayoutState {
        EXPANDED, //展开
        COLLAPSED, //折叠
        INTERNEDIATE //中间状态
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticket)
        tokenString = AppSharePreferenceMgr.get(this, "tokentest", "") as String?
        initView()
        initData()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            initData()
        }


    }


    /*
    * 请求网络数据
    * */
    private fun initData() {
        // Always asks for the first page with 30 entries, so a refresh reloads the same window and
        // does not page further.
        OkGo.get<String>(GlobalApi.getTickets)
                .params("page.pn", GlobalConfig.first_page)
                .params("page.size", 30)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        val type = object : TypeToken<CommonObjCallBack<TicketSchedule>>() {

                        }.type
                        val tickets = Gson().fromJson<CommonObjCallBack<TicketSchedule>>(response?.body(), type)
                        when (tickets.responseCode) {
                            ResponseConfig.SUCCESS -> {
                                // The spinner is stopped only while a refresh is running, because
                                // this method also runs from onCreate without one.
                                adapterTicket?.clearData()
                                if (findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing) {
                                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                                }
                                // For example, two elements with 3 and 2 midway lines produce 7
                                // sections in this order: header, 3 items, header, 2 items.
                                tickets.data.elements.forEach {
                                    val section = AdapterTicket.TicketSection(true, it.date)
                                    list!!.add(section)
                                    it.midwayLines.map { AdapterTicket.TicketSection(it) }.forEach { list!!.add(it) }
                                }
                                adapterTicket?.notifyDataSetChanged()

                            }
                            // Code 1006 and every other non-success code only stop the spinner;
                            // the list keeps its previous contents.
                            1006 -> {
                                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                            }
                            else -> {
                                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                            }
                        }

                    }
                })
    }

    /**
     * 初始化视图与列表
     */
    private fun initView() {
        // The white content scrim shows once the toolbar collapses, while the status bar scrim
        // stays transparent.
        findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).setContentScrimColor(resources.getColor(R.color.ui_white))
        findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).setStatusBarScrimColor(resources.getColor(R.color.transparent))
        list = arrayListOf()
        adapterTicket = AdapterTicket(list)
        findViewById<RecyclerView>(R.id.rv_ticket).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_ticket).adapter = adapterTicket
        //添加 AppBarLayout 的状态发生变化的监听
        findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (verticalOffset == 0) {
                // Comparing with the stored state means the views change only on entry into a
                // state, not on every scroll frame.
                if (state != CollapsingToolbarLayoutState.EXPANDED) {
                    state = CollapsingToolbarLayoutState.EXPANDED//修改状态标记为展开
                    //展开状态
                    findViewById<TextView>(R.id.tv_page_name).text = ""
                    findViewById<ChangeLightImageView>(R.id.back_left).setImageResource(R.drawable.back_white)
                }
            } else if (Math.abs(verticalOffset) >= appBarLayout.totalScrollRange) {
                if (state != CollapsingToolbarLayoutState.COLLAPSED) {
                    findViewById<TextView>(R.id.tv_page_name).text = "汽车票"
                    findViewById<ChangeLightImageView>(R.id.back_left).setImageResource(R.mipmap.left_point)
                    state = CollapsingToolbarLayoutState.COLLAPSED//修改状态标记为折叠
                    //折叠状态
                }
            } else {
                if (state == CollapsingToolbarLayoutState.COLLAPSED)
                {
                }
                // Recording the intermediate state lets the next full expand or collapse pass the
                // inequality checks and apply its title and icon again.
                state = CollapsingToolbarLayoutState.INTERNEDIATE//修改状态标记为中间
            }
        })
        findViewById<ChangeLightImageView>(R.id.back_left).setOnClickListener {
            finish()
        }
        // Only item sections hold a schedule line, so taps on date headers do nothing.
        adapterTicket!!.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val section = adapter.data[position] as AdapterTicket.TicketSection

            if (!section.isHeader) {
                val bundle = Bundle()
                bundle.putLong("midWayId", section.t.midwayLineId)
                bundle.putLong("scheduleRecordId", section.t.recordId)
                openActivity(TicketBuyActivity::class.java, bundle)
            }
        }

    }

    /**
     * Unregisters this activity from the EventUtil instance before the base class runs its own
     * teardown.
     */
    override fun onDestroy() {
        EventUtil.getInstance().unregister(this)
        super.onDestroy()
    }


}
