/*
 * Shows a paged list of houses of one type for the current site, loaded from the house-renting API
 * with OkGo. onCreate reads the site id and paging settings, takes the type from the intent
 * extras, builds the list and its listeners in initView, then fetches the first page.
 * Pull-to-refresh resets to the first page and replaces the list. Scrolling to the end fetches the
 * next page and appends it. Every fetch goes through initData, whose callback updates the shared
 * mHouseList, which the adapter displays.
 */
package com.aldatec.customer.module.houserenting

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.jaeger.recyclerviewdivider.RecyclerViewDivider
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.aldatec.customer.GlobalApi
import com.aldatec.customer.GlobalConfig
import com.aldatec.customer.R
import com.aldatec.customer.adapter.AdapterRenting
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.CommonObjCallBack
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.JsonUtil
import com.aldatec.customer.widget.ChangeLightImageView
import com.aldatec.customer.widget.CustomLoadMoreView

class HouseListActivity : BaseActivity() {

    /**
     * Created in initView and handed to the adapter, so initData changes this list in place and
     * then notifies the adapter.
     */
    var mHouseList: ArrayList<HouseData>? = null
    var type: String? = null
    var siteId = 20

    var mAdapterRenting: AdapterRenting? = null
    /**
     * Page number sent as "page.pn"; the load-more listener increments it, a failed load-more
     * decrements it, and a refresh resets it to GlobalConfig.first_page.
     */
    private var pageStart = GlobalConfig.first_page
    var pageSize = 15

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_list)
        // Reads the preference key "current_site_id", passing 20 as the default; the result is
        // cast to Int.
        siteId = AppSharePreferenceMgr.get(mContext, "current_site_id", 20) as Int
        pageStart = GlobalConfig.first_page
        pageSize = GlobalConfig.page_size
        initBundleData()
        initView()
        initData(false)
    }

    private fun initBundleData() {
        // The extras are force-unwrapped, so the starting intent must carry extras, and "type" is
        // expected among them.
        type = intent.extras!!.getString("type")
    }

    /**
     * With loadMore true, the result is appended and the load-more footer is updated; with
     * loadMore false, the list is replaced and the refresh indicator is finished.
     */
    private fun initData(loadMore: Boolean) {
        OkGo.get<String>(GlobalApi.houseRenting)
                .params("page.pn", pageStart)
                .params("page.size", pageSize)
                .params("siteId", siteId)
                .params("typeValue", type)
                .execute(object : StringCallback() {
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        Log.e(TAG, "error")

                        // Load-more is turned back on and marked failed so the footer lets the
                        // user try again, for the same page.
                        if (loadMore) pageStart--
                        if (null != mAdapterRenting) {
                            mAdapterRenting!!.setEnableLoadMore(true)
                        }
                        if (null != mAdapterRenting) {
                            mAdapterRenting!!.loadMoreFail()
                        }
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    }

                    override fun onSuccess(response: Response<String>?) {
                        // This local shadows the type field; it is the Gson type used to parse the
                        // response wrapper.
                        val type = object : TypeToken<CommonObjCallBack<HouseList>>() {

                        }.type
                        val back = JsonUtil.fromJson<CommonObjCallBack<HouseList>>(response?.body(), type)
                        // A response code other than ResponseConfig.SUCCESS is passed to onError,
                        // so it is treated like a network failure and rolls back pageStart on a
                        // load-more.
                        if (back.responseCode.equals(ResponseConfig.SUCCESS)) {
                            val size = back.data.elements.size
                            if (loadMore) {
                                if (size > 0) {
                                    mHouseList?.addAll(back.data.elements)
                                    mAdapterRenting?.notifyDataSetChanged()
                                }
                                // A short page marks the end of the data. For example, with
                                // pageSize 15 and 9 returned, loadMoreEnd is called; with 15
                                // returned, more may follow.
                                if (size == 0 || size < pageSize) {
                                    mAdapterRenting?.loadMoreEnd(false)
                                } else {
                                    mAdapterRenting?.loadMoreComplete()
                                }
                            } else {
                                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                                // Re-enables load-more, which the refresh listener turned off so
                                // both requests would not run at once.
                                mAdapterRenting?.setEnableLoadMore(true)
                                // On an empty first page, only the no-data layout is shown, and
                                // the current list is left as it is.
                                if (size == 0) {
                                    val clayout = findViewById<ConstraintLayout>(R.id.clayout_nodata)
                                    clayout.visibility = View.VISIBLE
                                } else {
                                    findViewById<ConstraintLayout>(R.id.clayout_nodata).visibility = View.GONE
                                    mHouseList?.clear()
                                    mHouseList?.addAll(back.data.elements)
                                    mAdapterRenting?.notifyDataSetChanged()
                                }
                            }
                        } else onError(response)
                    }
                })
    }

    private fun initView() {
        // The title is picked by an exact match on "rentHouse"; any other type, or null, gets the
        // second title.
        if (type.equals("rentHouse", ignoreCase = false)) findViewById<TextView>(R.id.tv_page_name).text = "租房" else findViewById<TextView>(R.id.tv_page_name).text = "二手房"
        findViewById<ChangeLightImageView>(R.id.back_left).setOnClickListener { this@HouseListActivity.finish() }

        mHouseList = ArrayList<HouseData>()
        mAdapterRenting = AdapterRenting(mHouseList)
        findViewById<RecyclerView>(R.id.rv_house_list).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.rv_house_list).adapter = mAdapterRenting

        // Thin inset dividers between rows; setEndSkipCount(1) leaves the last item without one.
        val divider = RecyclerViewDivider.Builder(mContext).setOrientation(RecyclerViewDivider.VERTICAL).setStyle(3).setMarginLeft(20f).setMarginRight(20f).setEndSkipCount(1).setSize(0.5f).setColorRes(R.color.color_divider_0_1).build()
        findViewById<RecyclerView>(R.id.rv_house_list).addItemDecoration(divider)

        // Opens the detail screen with the tapped house's id and its own typeValue, not this
        // screen's type.
        mAdapterRenting?.setOnItemClickListener { adapter, view, position ->
            val houseData = adapter.data[position] as HouseData
            val bundle = Bundle()
            bundle.putLong("houseId", houseData.id)
            bundle.putString("type", houseData.typeValue)
            openActivity(HouseDetailActivity::class.java, bundle)
        }
        mAdapterRenting?.setLoadMoreView(CustomLoadMoreView())
        mAdapterRenting?.setOnLoadMoreListener({
            // Advances to the next page before fetching it; onError undoes this if the request
            // fails.
            pageStart++
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            initData(true)
        }, findViewById<RecyclerView>(R.id.rv_house_list))
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(OnRefreshListener {
            // Starts again from the first page and blocks load-more until this request ends.
            pageStart = GlobalConfig.first_page
            mAdapterRenting?.setEnableLoadMore(false)
            initData(false)
        })
    }
}
