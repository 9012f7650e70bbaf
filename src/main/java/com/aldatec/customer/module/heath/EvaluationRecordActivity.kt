/*
 * Shows a paged list of past assessments fetched as JSON, with pull-to-refresh and load-more.
 * onCreate builds the views and listeners, then loads the first page. A refresh resets pageStart
 * and replaces the list, while the adapter's load-more listener advances pageStart and appends.
 * Both paths share pageStart, pageSize, mDataList and the stored access token, and go through one
 * request method whose loadMore flag picks append or replace. Tapping a row opens a detail screen
 * with that item's type and id.
 */
package com.aldatec.customer.module.heath

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.google.gson.reflect.TypeToken
import com.jaeger.recyclerviewdivider.RecyclerViewDivider
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.aldatec.customer.GlobalConfig
import com.aldatec.customer.R
import com.aldatec.customer.adapter.AdapterEvaluationRecord
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.JsonUtil
import com.aldatec.customer.widget.CustomLoadMoreView

import kotlinx.android.synthetic.main.activity_evaluation_record.*

class EvaluationRecordActivity : BaseActivity(), View.OnClickListener {
    private var mAdapter: AdapterEvaluationRecord? = null
    private var mDataList: MutableList<EvaluationData>? = null
    private var refreshToken: String? = null
    private var tokenString: String? = null
    var siteId = 20
    // Page number shared by refresh and load-more; a failed load-more steps it back one.
    private var pageStart = GlobalConfig.first_page//首页位置
    // Only holds 15 until initViewAndEvent replaces it with GlobalConfig.page_size.
    var pageSize = 15

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evaluation_record)
        initViewAndEvent()
        // Must follow initViewAndEvent, which reads the token and creates the list and adapter
        // that this request and its callbacks use.
        initData(false)
    }

    // Requests page pageStart of size pageSize; loadMore true appends the result and drives the
    // adapter's load-more state, false replaces the list and ends the refresh animation.
    private fun initData(loadMore: Boolean) {
        OkGo.get<String>("https://api.example/mc/assessment/list.json")
                .params("page.pn", pageStart)
                .params("page.size", pageSize)
                .params("access_token", tokenString)
                .execute(object : StringCallback() {
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        // Load-more is re-enabled here as well, so a failed refresh does not leave
                        // paging off; a failed page is asked for again on retry.
                        if (loadMore) pageStart--
                        mAdapter?.isEnableLoadMore = true
                        mAdapter?.loadMoreFail()
                        // Called on both paths so a failed refresh does not leave the spinner
                        // running.
                        refreshLayout.finishRefresh()
                    }

                    override fun onSuccess(response: Response<String>?) {

                        // The anonymous subclass keeps the generic argument so the body parses as
                        // CommonEntity<Evaluation> rather than a raw type.
                        val type = object : TypeToken<CommonEntity<Evaluation>>() {

                        }.type
                        val rsp = JsonUtil.fromJson<CommonEntity<Evaluation>>(
                                response?.body(), type)
                        // Any non-success response code goes through onError, so it rolls back the
                        // page just like a network failure.
                        if (rsp.responseCode == ResponseConfig.SUCCESS) {
                            if (loadMore) {
                                //加载更多返回
                                val records = rsp.data.elements
                                val  size = records.size
                                if (size > 0) {
                                    mDataList?.addAll(rsp.data.elements)
                                    mAdapter?.notifyDataSetChanged()
                                }
                                // A short page means the server has no more rows: with pageSize
                                // 15, 15 rows calls loadMoreComplete, while 7 rows (or 0) calls
                                // loadMoreEnd and stops further paging.
                                if (size == 0 || size < pageSize) {
                                    //没有数据
                                    mAdapter?.loadMoreEnd()
                                } else {
                                    //成功获取数据
                                    mAdapter?.loadMoreComplete()
                                }
                            } else {
                                refreshLayout.finishRefresh()
                                // Undoes the disable done when the refresh started.
                                mAdapter?.isEnableLoadMore = true
                                //刷新
                                val  size = rsp.data.elements.size
                                // An empty refresh result leaves the previous rows on screen
                                // instead of clearing them.
                                if (size != 0) {
                                    mDataList?.clear()
                                    rsp.data.elements.let { mDataList?.addAll(it) }
                                    mAdapter?.notifyDataSetChanged()
                                }
                            }

                        } else onError(response)
                    }
                })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.back_left -> finish()
            else -> {

            }
        }
    }

    private fun initViewAndEvent() {
        tv_page_name.text = "历史测评"
        mDataList = ArrayList()
        back_left.setOnClickListener(this)
        refreshToken = AppSharePreferenceMgr.get(mContext, "current_refresh_token", "") as String
        // Sent as access_token on every request; an empty default is used if nothing is stored.
        tokenString = AppSharePreferenceMgr.get(mContext, "tokentest", "") as String
        pageStart = GlobalConfig.first_page
        pageSize = GlobalConfig.page_size
        mAdapter = AdapterEvaluationRecord(mDataList)
        rv_evaluation_record.layoutManager = LinearLayoutManager(mContext)
        rv_evaluation_record.adapter = mAdapter
        val divider = RecyclerViewDivider.Builder(mContext)
                .setOrientation(RecyclerViewDivider.VERTICAL)
                .setStyle(3)
                .setMarginLeft(80f)
                .setSize(0.5f)
                .setColorRes(R.color.color_divider_0_1)
                .build()
        rv_evaluation_record.addItemDecoration(divider)
        // position indexes the adapter's data, which is mDataList.
        mAdapter?.setOnItemClickListener { adapter, _, position ->
            val data = adapter.data[position] as EvaluationData
            val bundle = Bundle()
            bundle.putString("evaluationType", data.assessmentType)
            bundle.putLong("evaluationId", data.id)
            openActivity(EvaluationDetailActivity::class.java, bundle)
        }
        mAdapter?.setLoadMoreView(CustomLoadMoreView())
        mAdapter?.setOnLoadMoreListener({
            // Incremented before the request so initData asks for the next page; onError
            // decrements it on failure.
            pageStart += 1
            initData(true)
        }, rv_evaluation_record)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageStart = GlobalConfig.first_page
                initData(false)
                // Load-more stays off while the refresh is in flight, since this runs before the
                // asynchronous response re-enables it.
                mAdapter?.isEnableLoadMore = false
            }
        })
    }

}
