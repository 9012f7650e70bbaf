/*
 * Shows a paged, pull-to-refresh list of merchants for the type id passed in the intent, and opens
 * a detail screen when a row is tapped. onCreate reads the extras, wires the adapter and
 * listeners, then fetches the first page. Refresh resets the page counter and replaces the list,
 * while load-more advances the counter first and appends. Both paths share mDataList, which the
 * adapter displays directly, and mCurrentPage, which a failed load-more steps back.
 */
package com.aldatec.customer.ui.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.aldatec.customer.GlobalApi
import com.aldatec.customer.GlobalConfig
import com.aldatec.customer.R
import com.aldatec.customer.adapter.SurroundMerchAdapter
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.MerchantListBean
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.JsonUtil
import com.aldatec.customer.widget.CustomLoadMoreView
import kotlinx.android.synthetic.main.activity_surround_top.*

class SurroundTopActivity : BaseActivity() , View.OnClickListener{

    // The adapter is built over this same list object, so it must be changed in place; rows show
    // only after notifyDataSetChanged.
    private var mDataList = ArrayList<MerchantListBean.DataBean.ElementsBean>()
    private var mSurroundMerchAdapter : SurroundMerchAdapter? = null
    // Sent to the server as the typeId parameter.
    private var merchant : String = ""
    private var nameType: String? = null
    var mPageSize: Int = GlobalConfig.page_size
    var mCurrentPage: Int = GlobalConfig.first_page

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_surround_top)
        initBundleData()
        initViewAndEvent()
        initData(false)
    }

    // Both extras must be present: a missing "merchant" fails at this assignment, and a missing
    // "nameType" fails at the !! in initViewAndEvent.
    private  fun initBundleData() {
        merchant = intent.getStringExtra("merchant")
        nameType = intent.getStringExtra("nameType")
    }

    private fun initViewAndEvent() {
        if (nameType!!.length > 0) {
            tv_page_name?.text = nameType
        } else {
            tv_page_name?.text = ""
        }
        back_left.setOnClickListener(this)
        mSurroundMerchAdapter = SurroundMerchAdapter(mDataList)
        rv_type_list.adapter = mSurroundMerchAdapter
        rv_type_list.layoutManager = LinearLayoutManager(this)
        // The tapped bean's typeValue and id are passed on as the "type" and "merchId" strings.
        mSurroundMerchAdapter?.setOnItemClickListener { adapter, view, position ->
            val merchantBean = adapter?.data?.get(position) as MerchantListBean.DataBean.ElementsBean
            val bundle = Bundle()
            bundle.putString("type", merchantBean.typeValue)
            bundle.putString("merchId", merchantBean.id.toString())
            openActivity(SurroundWebActivity::class.java, bundle)
        }
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mCurrentPage = GlobalConfig.first_page
                initData(false)
                // Load-more stays off while a refresh is running, so it cannot start during the
                // refresh; the success and error handlers turn it back on.
                mSurroundMerchAdapter?.setEnableLoadMore(false)
            }
        })
        mSurroundMerchAdapter?.setLoadMoreView(CustomLoadMoreView())
        mSurroundMerchAdapter?.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // The page counter moves forward before the request is sent.
            mCurrentPage++
            initData(true)
        }, rv_type_list)
    }

    private fun initData(isLoad: Boolean) {
        // The site id is read from preferences on every call and defaults to 0.
        val siteId = AppSharePreferenceMgr.get(this, "current_site_id" , 0) as Int
        OkGo.get<String>(GlobalApi.merchant).params("fields", "cover,id,name,feature,typeValue").params("typeId", merchant).params("siteId" , siteId).params("page.pn", mCurrentPage).params("page.size", mPageSize).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                // A body that does not parse is taken as a failed request.
                val data = JsonUtil.fromJson(response?.body(), MerchantListBean::class.java) ?: return onError(response)
                // Only responseCode 1001 counts as success; any other code shows an error message,
                // leaves the list unchanged and is taken as a failed request.
                if (data.responseCode == ResponseConfig.SUCCESS) {
                    val size = data.data.elements.size
                    if (isLoad) {
                        if (size > 0) {
                            mDataList.addAll(data.data.elements)
                            mSurroundMerchAdapter?.notifyDataSetChanged()
                        }
                        // With a page size of 10, for example, a page of 7 rows is appended and
                        // load-more ends, while a full page of 10 keeps it open for the next page.
                        if (size == 0 || size < mPageSize) {
                            mSurroundMerchAdapter?.loadMoreEnd(false)
                        } else {
                            mSurroundMerchAdapter?.loadMoreComplete()
                        }
                    } else {
                        refreshLayout.finishRefresh()
                        mSurroundMerchAdapter?.setEnableLoadMore(true)
                        // An empty refresh result returns before clearing, so the previous rows
                        // stay on screen.
                        if (size == 0) return
                        mDataList.clear()
                        mDataList.addAll(data.data.elements)
                        mSurroundMerchAdapter?.notifyDataSetChanged()
                    }
                }else {
                    showToast("获取数据出错")
                    onError(response)
                }
            }

            // A failed request stops the spinner or the load-more row, and a failed load-more
            // asks for the same page again.
            override fun onError(response: Response<String>?) {
                if (isLoad) {
                    mCurrentPage--
                    mSurroundMerchAdapter?.loadMoreFail()
                } else {
                    refreshLayout.finishRefresh()
                    mSurroundMerchAdapter?.setEnableLoadMore(true)
                }
            }
        })
    }

    // Only back_left is registered with this listener, so this one branch closes the screen.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.back_left -> finish()
        }
    }
}
