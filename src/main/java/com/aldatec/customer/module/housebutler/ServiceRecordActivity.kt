/*
 * Shows a paged list of service records fetched over HTTP, with pull-to-refresh and load-more on
 * scroll. onCreate builds the views and listeners first, then loads the first page. A refresh
 * resets the page number and turns load-more off, while load-more advances the page number. Both
 * paths call initData, whose callbacks update mList, the adapter, the empty-data view and the
 * refresh indicator, and re-enable load-more. Tapping a row opens the detail screen with that
 * record's id.
 */
package com.aldatec.customer.module.housebutler

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.jaeger.recyclerviewdivider.RecyclerViewDivider
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.aldatec.customer.GlobalConfig
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.module.heath.CommonEntity
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.JsonUtil
import com.aldatec.customer.widget.CustomLoadMoreView
import kotlinx.android.synthetic.main.activity_service_record.*

class ServiceRecordActivity : BaseActivity(), View.OnClickListener {

    private var mAdapter: AdapterServiceRecord? = null
    // List handed to the adapter at construction; the request callbacks clear or extend it, then
    // call notifyDataSetChanged.
    private var mList: MutableList<ServiceRecordEntity>? = null
    // Page number sent as page.pn. It is raised before each load-more request, reset on refresh,
    // and lowered again when a load-more fails.
    private var page: Int = GlobalConfig.first_page
    // Overwritten with GlobalConfig.page_size in initViewAndEvent, and also used to detect the
    // last page.
    private var pageSize: Int = 20

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back_left -> finish()
        }
    }

    // Views and listeners must exist before initData(false), because its callbacks use mAdapter
    // and refreshLayout.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_record)
        initViewAndEvent()
        initData(false)
    }

    //是否是上拉加载
    private fun initData(isLoadMore: Boolean) {

        // Token is read from shared preferences under "tokentest", with an empty string as the
        // default.
        val token = AppSharePreferenceMgr.get(mContext, "tokentest", "") as String
        OkGo.get<String>("https://service.example/mc/online/platinum/stewardship/service/records.json")
                .params("access_token", token)
                .params("page.pn", page)
                .params("page.size", pageSize)
                .params("fields", "id,content,number,status,createTime")
                .execute(object : StringCallback() {

                    // Also reached from onSuccess when the response code is not SUCCESS, so a
                    // rejected page is handled like a network failure.
                    override fun onError(response: Response<String>?) {
                        super.onError(response)

                        // Re-enables load-more, which a refresh turned off, and marks the load as
                        // failed so it can be retried; a failed page is asked for again on retry.
                        if (isLoadMore) page--
                        mAdapter?.isEnableLoadMore = true
                        mAdapter?.loadMoreFail()
                        // Stops the pull-to-refresh indicator whether the failed request was a
                        // refresh or a load-more.
                        refreshLayout.finishRefresh()
                    }

                    override fun onSuccess(response: Response<String>?) {

                        // The TypeToken keeps the generic type CommonEntity<ServiceRecordList> so
                        // Gson can build the nested list elements.
                        val commonEntity: CommonEntity<ServiceRecordList> =
                                JsonUtil.fromJson(
                                        response?.body(),
                                        object : TypeToken<CommonEntity<ServiceRecordList>>() {}.type
                                )

                        if (commonEntity.responseCode == ResponseConfig.SUCCESS) {

                            val mRecordList = commonEntity.data

                            var mSize = mRecordList.elements.size

                            if (isLoadMore) {
                                if (mSize > 0) {
                                    mList?.addAll(commonEntity.data.elements)
                                    mAdapter?.notifyDataSetChanged()
                                }
                                // A short page means no more data; with pageSize 20, 7 elements
                                // end loading, while exactly 20 allows another request.
                                if ((mSize == 0 || mSize < pageSize)) {
                                    mAdapter?.loadMoreEnd(false)
                                } else {
                                    mAdapter?.loadMoreComplete()
                                }

                            } else {

                                // Load-more is turned back on here because onRefresh switched it
                                // off before the request.
                                refreshLayout.finishRefresh()
                                mAdapter?.isEnableLoadMore = true
                                // An empty first page shows the no-data view and leaves mList
                                // unchanged.
                                if (mSize == 0) {
                                    rlayout_no_data.visibility = View.VISIBLE
                                } else {
                                    rlayout_no_data.visibility = View.GONE
                                    mList?.clear()
                                    mList?.addAll(commonEntity.data.elements)
                                    mAdapter?.notifyDataSetChanged()
                                }
                            }

                        } else onError(response)
                    }

                })

    }

    private fun initViewAndEvent() {
        tv_page_name.text = "服务记录"
        back_left.setOnClickListener(this)

        mList = mutableListOf()
        mAdapter = AdapterServiceRecord(mList)
        page = GlobalConfig.first_page
        // Replaces the defaults set in the field declarations before any request is sent.
        pageSize = GlobalConfig.page_size

        rv_service_record.layoutManager = LinearLayoutManager(this)
        rv_service_record.adapter = mAdapter

        val divider =
                RecyclerViewDivider.Builder(mContext)
                        .setOrientation(RecyclerViewDivider.VERTICAL)
                        .setStyle(3)
                        .setMarginLeft(16f)
                        .setMarginRight(0f)
                        .setSize(0.5f)
                        .setEndSkipCount(1)
                        .setColorRes(R.color.color_divider_0_1)
                        .build()
        rv_service_record.addItemDecoration(divider)

        mAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {

                // The adapter data item is cast to ServiceRecordEntity, and its id is passed to
                // the detail screen under the key "id".
                val serviceRecord = adapter!!.data[position] as ServiceRecordEntity
                val bundle = Bundle()
                bundle.putLong("id", serviceRecord.id)
                openActivity(ServiceRecordDetailActivity::class.java, bundle)

            }
        })

        mAdapter?.setLoadMoreView(CustomLoadMoreView())
        mAdapter?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // The page is advanced before the request, and onError undoes this if the request
                // fails.
                page++
                initData(true)
                // Runs right after the request is queued, so any refresh indicator stops without
                // waiting for the load-more response.
                refreshLayout.finishRefresh()
            }
        }, rv_service_record)

        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                page = GlobalConfig.first_page
                // Keeps a load-more from advancing the page while the refreshed first page is
                // loading; both callbacks turn it back on.
                mAdapter?.isEnableLoadMore = false
                initData(false)
            }
        })

    }
}
