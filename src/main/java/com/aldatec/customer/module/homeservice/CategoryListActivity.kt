/*
 * Lists home services of one type, with pull-to-refresh and paged load-more. onCreate reads the
 * token and site id from preferences and the page settings from GlobalConfig. It then takes the
 * type id and title from the extras, builds the RecyclerView and adapter, and requests the first
 * page. initData(false) replaces the list contents, while initData(true) appends a page. Both
 * share pageStart: load-more increments it before the request, refresh resets it to
 * GlobalConfig.first_page, and a failed load-more decrements it. Tapping a row opens
 * ServiceDetailActivity with that service's id.
 */
package com.aldatec.customer.module.homeservice

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.reflect.TypeToken
import com.jaeger.recyclerviewdivider.RecyclerViewDivider
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.aldatec.customer.GlobalConfig
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.CommonObjCallBack
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.network.StringDialogCallBack
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.JsonUtil
import com.aldatec.customer.widget.CustomLoadMoreView

import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.activity_category_list.*

class CategoryListActivity : BaseActivity() {
    // initBundleData always assigns a non-null value here, 0 when the "type" extra is missing, so
    // the null check in initData passes once onCreate has run.
    var type: Long? = null
    var strToken: String? = null
    // 20 is also the fallback when no "current_site_id" preference is stored.
    var siteId = 20
    private var pageStart = GlobalConfig.first_page
    // Replaced by GlobalConfig.page_size in onCreate. The same value is sent as page.size and used
    // to decide whether a page was the last one.
    var pageSize = 15
    private var titleName: String? = null
    var mTypeList: ArrayList<TypeListData>? = null
    var mAdapterType: AdapterServiceType? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_list)
        strToken = AppSharePreferenceMgr.get(mContext, "tokentest", "") as String
        siteId = AppSharePreferenceMgr.get(mContext, "current_site_id", 20) as Int
        pageStart = GlobalConfig.first_page
        pageSize = GlobalConfig.page_size
        initBundleData()
        initView()
        initData(false)
    }

    private fun initBundleData() {
        type = intent.extras!!.getLong("type")
        titleName = intent.extras!!.getString("name")
    }

    // loadMore chooses between appending to mTypeList and replacing it. In both cases the adapter
    // is notified, because the adapter's data is this same list.
    private fun initData(loadMore: Boolean) {
        if (null != type) {
            OkGo.get<String>("http://mk.provider.example/mi/toHomeService/list.json")
                    .params("typeId", type!!)
                    .params("page.pn", pageStart)
                    .params("page.size", pageSize)
                    .params("fields", "id,feature,imagePath,price,serviceName,totalAmount")
                    .execute(object : StringDialogCallBack(this@CategoryListActivity) {
                        override fun onSuccess(response: Response<String>?) {
                            // A TypeToken is needed so Gson keeps the generic type
                            // CommonObjCallBack<TypeList> when parsing the body.
                            var type = object : TypeToken<CommonObjCallBack<TypeList>>() {}.getType()
                            var typeListBack = JsonUtil.
                                    fromJson<CommonObjCallBack<TypeList>>(response?.body(), type)
                            // A reply that parses but has a non-success code takes the same path
                            // as a network failure.
                            if (typeListBack.responseCode == ResponseConfig.SUCCESS) {
                                val listSize = typeListBack.data.elements.size
                                if (loadMore) {
                                    if (listSize > 0) {
                                        mTypeList?.addAll(typeListBack.data.elements)
                                        mAdapterType?.notifyDataSetChanged()
                                    }
                                    // With a page size of 15, a page of 9 ends load-more. A page
                                    // of 15 completes it, so the next scroll asks for the
                                    // following page. If the last page holds exactly 15, that next
                                    // request returns 0 and only then ends.
                                    if (listSize == 0 || listSize < pageSize) {
                                        mAdapterType?.loadMoreEnd(false)
                                    } else {
                                        mAdapterType?.loadMoreComplete()
                                    }
                                } else {
                                    // This call ends the refresh animation, and load-more, which
                                    // onRefresh turned off, is switched back on.
                                    refreshLayout.finishRefresh()
                                    mAdapterType?.setEnableLoadMore(true)
                                    if (listSize == 0) {
                                        clayout_nodata.visibility = View.VISIBLE
                                        mTypeList?.clear()
                                        mAdapterType?.notifyDataSetChanged()
                                    } else {
                                        clayout_nodata.visibility = View.GONE
                                        mTypeList?.clear()
                                        mTypeList?.addAll(typeListBack.data.elements)
                                        mAdapterType?.notifyDataSetChanged()
                                    }
                                }
                            } else onError(response)
                        }

                        // This also runs for a failed refresh. pageStart is left unchanged then,
                        // and both the load-more footer and the refresh header are reset so
                        // neither keeps spinning.
                        override fun onError(response: Response<String>?) {
                            super.onError(response)
                            Log.e(TAG, "error")
                            // A retry asks for the page that failed.
                            if (loadMore) pageStart--
                            mAdapterType?.setEnableLoadMore(true)
                            mAdapterType?.loadMoreFail()
                            refreshLayout.finishRefresh()
                        }
                    })
        }
    }

    private fun initView() {
        tv_page_name.text = titleName
        back_left.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // The adapter is built on this same list, so later clear/addAll calls change what it shows
        // once notified.
        mTypeList = ArrayList<TypeListData>()
        mAdapterType = AdapterServiceType(mTypeList!!)
        rv_service_list.layoutManager = LinearLayoutManager(this)
        rv_service_list.adapter = mAdapterType
        val dividerItemDecoration = RecyclerViewDivider
                .Builder(mContext)
                .setOrientation(RecyclerViewDivider.VERTICAL)
                .setStyle(3)
                .setMarginLeft(20.0f)
                .setMarginRight(20.0f)
                .setSize(0.5f)
                .setEndSkipCount(1)
                .setColorRes(R.color.color_divider_0_1)
                .build()
        rv_service_list.addItemDecoration(dividerItemDecoration)
        //单项点击
        mAdapterType?.setOnItemClickListener { adapter, view, position ->
            val serviceData = adapter.getData()[position] as TypeListData
            var bundle = Bundle()
            bundle.putLong("serviceId", serviceData.id)
            openActivity(ServiceDetailActivity::class.java, bundle)
        }

        //加载更多
        mAdapterType?.setLoadMoreView(CustomLoadMoreView())
        mAdapterType?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // The page number advances before the request, so initData asks for the next page,
                // and onError undoes the step if it fails.
                pageStart++
                refreshLayout.finishRefresh()
                initData(true)
            }

        }, rv_service_list)

        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Load-more stays off during a refresh so an append cannot run on top of the
                // reset. Either response path turns it back on.
                pageStart = GlobalConfig.first_page
                mAdapterType?.setEnableLoadMore(false)
                initData(false)
            }

        })

    }
}
