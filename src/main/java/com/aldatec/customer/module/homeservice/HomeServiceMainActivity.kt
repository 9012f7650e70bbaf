/*
 * Shows a home-service screen whose scrolling list has three header views (banner, category grid
 * and title) above a paged list of services, with pull-to-refresh and load-more. The network
 * callbacks never touch views. Each one parses its JSON and posts a SimpleEvent of type 37 whose
 * value names the result, and updateUI, subscribed on the main thread, applies it to the lists and
 * adapters. onCreate must call initHeaderView before initViewAndEvent, because the latter wires
 * adapters into the views found there. pageStart is shared by the load-more listener, the refresh
 * listener and the request callbacks, which step it back on failure.
 */
package com.aldatec.customer.module.homeservice

import android.graphics.Rect
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jaeger.recyclerviewdivider.RecyclerViewDivider
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.aldatec.customer.GlobalApi
import com.aldatec.customer.GlobalConfig
import com.aldatec.customer.R
import com.aldatec.customer.adapter.AdapterHouseCategory
import com.aldatec.customer.adapter.AdapterHouseService
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.BannerBean
import com.aldatec.customer.entity.CommonListCallBack
import com.aldatec.customer.entity.CommonObjCallBack
import com.aldatec.customer.entity.ResponseEntity
import com.aldatec.customer.event.EventUtil
import com.aldatec.customer.event.SimpleEvent
import com.aldatec.customer.glidemanager.BannerImageLoader
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.ui.activity.CommonWebActivity
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.DisplayUtil
import com.aldatec.customer.utils.JsonUtil
import com.aldatec.customer.utils.RefreshTokenUtil
import com.aldatec.customer.utils.ScreenUtil
import com.aldatec.customer.utils.UIClickManager
import com.aldatec.customer.widget.ChangeLightImageView
import com.aldatec.customer.widget.CustomLoadMoreView
import com.aldatec.customer.widget.bannerview.Banner
import com.aldatec.customer.widget.bannerview.listener.OnBannerListener

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_home_service_main.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeServiceMainActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read again from preferences on every initData call, so a token stored after a refresh is
     * sent with the next request.
     */
    private var strToken: String? = null
    /**
     * Handed to RefreshTokenUtil when the service request answers TOKEN_INVALID.
     */
    private var refreshToken: String? = null
    /**
     * Defaults to 20 and is replaced in onCreate by the stored current_site_id, which falls back
     * to the same 20; only the banner request sends it.
     */
    var siteId = 20

    override fun onClick(v: View?) {
        // Only the back button is handled; clicks from any other view using this listener are
        // ignored.
        when (v?.id) {
            R.id.back_left -> {
                finish()
            }
        }
    }

    /**
     * The three header views are inflated by initHeaderView and added to the service adapter in
     * this order, so they scroll above the service rows.
     */
    private var viewBanner: View? = null
    private var viewCategory: View? = null
    private var viewTitle: View? = null
    private var mRvCategory: RecyclerView? = null
    private var mDividerView: View? = null
    private var mAdapterCategory: AdapterHouseCategory? = null
    /**
     * Backing list shared with mAdapterCategory; it is cleared and refilled in place so the
     * adapter keeps the same reference.
     */
    private var mCategoryList: ArrayList<ToHomeServiceType>? = null
    private var mAdapterService: AdapterHouseService? = null
    /**
     * Backing list shared with mAdapterService; a refresh with items clears it and every
     * REQUEST_LIST event appends a page.
     */
    private var mHouseList: ArrayList<ServiceData>? = null
    /**
     * Page number for the next service request: reset on refresh, increased before each load-more
     * request and decreased again when that request fails.
     */
    private var pageStart = GlobalConfig.first_page
    /**
     * Replaced in onCreate by GlobalConfig.page_size; a load-more page with fewer items than this
     * ends paging.
     */
    var pageSize = 15
    private var mBanner: Banner? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_service_main)
        EventUtil.getInstance().register(this)
        siteId = AppSharePreferenceMgr.get(mContext, "current_site_id", 20) as Int
        pageStart = GlobalConfig.first_page
        pageSize = GlobalConfig.page_size
        // Order matters: initHeaderView finds mRvCategory, mDividerView and mBanner, which
        // initViewAndEvent then configures; run the other way round, the safe calls would silently
        // skip that setup and null header views would be passed to the adapter.
        initHeaderView()
        initViewAndEvent()
        // The first load takes the init path, just like a pull-to-refresh.
        initData(true)
        initBanner()
    }

    private fun initBanner() {
        // Asks for the current site's banners at a fixed position; only a SUCCESS response posts
        // REQUEST_BANNER, so any other code or a network error leaves the banner as laid out.
        OkGo.get<String>(GlobalApi.getBanner)
            .params("siteId", siteId)
            .params("position", "SWSH_TOHOMESERVICES_01")
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val responseEntity =
                        JsonUtil.fromJson<ResponseEntity<List<BannerBean>>>(
                            response?.body(),
                            object : TypeToken<ResponseEntity<List<BannerBean>>>() {

                            }.type
                        )
                    when (responseEntity.responseCode) {
                        ResponseConfig.SUCCESS -> {
                            EventUtil.getInstance()
                                .post(
                                    SimpleEvent(
                                        37,
                                        REQUEST_BANNER,
                                        responseEntity.data
                                    )
                                )
                        }
                    }
                }
            })
    }

    /**
     * init is true for the first load and pull-to-refresh and false for load-more; it decides
     * whether the list is cleared and which loading state is finished. Both requests below run
     * independently and report through events rather than touching views.
     */
    private fun initData(init: Boolean) {
        strToken = AppSharePreferenceMgr.get(mContext, "tokentest", "") as String
        refreshToken = AppSharePreferenceMgr.get(mContext, "current_refresh_token", "") as String
        OkGo.get<String>("https://api.example/mi/toHomeService/type/list/selected/services.json")
            .params("access_token", strToken)
            .params("page.pn", pageStart)
            .params("page.size", pageSize)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val serviceListCallback = JsonUtil.fromJson<CommonObjCallBack<ServiceList>>(
                        response?.body(),
                        object : TypeToken<CommonObjCallBack<ServiceList>>() {

                        }.type
                    )
                    when {
                        serviceListCallback.responseCode == ResponseConfig.SUCCESS -> {
                            val houseList = serviceListCallback.data.elements
                            val size = if (houseList.isEmpty()) {
                                0
                            } else {
                                houseList.size
                            }

                            // Refresh path: stops the spinner and re-enables load-more, which the
                            // refresh listener switched off while this request was in flight; old
                            // rows are cleared only when the new page has items.
                            if (init) {
                                refreshLayout.finishRefresh()
                                mAdapterService?.setEnableLoadMore(true)
                                if (size != 0) {
                                    mHouseList?.clear()
                                    EventUtil.getInstance()
                                        .post(
                                            SimpleEvent(
                                                37,
                                                REQUEST_LIST,
                                                serviceListCallback.data
                                            )
                                        )
                                }
                            } else {
                                if (size > 0) {
                                    EventUtil.getInstance()
                                        .post(
                                            SimpleEvent(
                                                37,
                                                REQUEST_LIST,
                                                serviceListCallback.data
                                            )
                                        )
                                }
                                // Example with pageSize 15: a page of 9 items, or none, marks the
                                // list as ended; a full page of 15 leaves load-more open for the
                                // next page.
                                if (size == 0 || size < pageSize) {
                                    mAdapterService?.loadMoreEnd(false)
                                } else {
                                    mAdapterService?.loadMoreComplete()
                                }
                            }
                        }

                        // The token is refreshed but this page is not requested again here; the
                        // loading states are restored as on a network failure.
                        serviceListCallback.responseCode == ResponseConfig.TOKEN_INVALID -> {
                            showToast("当前登录失效")
                            RefreshTokenUtil.refreshToken(mContext, refreshToken)
                            onError(response)
                        }
                    }
                }

                // Restores both loading states so the spinner and the load-more footer do not stay
                // stuck after a network failure, and steps back so a retry asks for the same page.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    if (!init) pageStart--
                    mAdapterService?.setEnableLoadMore(true)
                    refreshLayout.finishRefresh()
                    mAdapterService?.loadMoreFail()
                }
            })

        // The category request carries no token or paging and is sent on every initData call,
        // load-more included, so the grid is replaced each time it answers with SUCCESS.
        OkGo.get<String>("http://api.example/mi/toHomeService/type/list.json")
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val commonListCallback = JsonUtil.fromJson<CommonListCallBack<ToHomeServiceType>>(
                        response?.body(),
                        object : TypeToken<CommonListCallBack<ToHomeServiceType>>() {

                        }.type
                    )
                    when (commonListCallback.responseCode) {
                        ResponseConfig.SUCCESS -> {
                            EventUtil.getInstance()
                                .post(
                                    SimpleEvent(
                                        37,
                                        REQUEST_TYPE,
                                        commonListCallback.data
                                    )
                                )
                        }
                    }
                }
            })
    }

    /**
     * Runs on the main thread whatever thread the callbacks post from; events of any type other
     * than 37 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUI(simpleEvent: SimpleEvent) {
        when (simpleEvent.mEventType) {
            37 -> {
                when (simpleEvent.mEventValue) {
                    REQUEST_TYPE -> {
                        val categoryList = simpleEvent.data as List<ToHomeServiceType>
                        // An empty category list hides both the grid and the divider in the title
                        // header; a non-empty one shows them and replaces the items.
                        when (categoryList.isEmpty()) {
                            true -> {
                                mRvCategory?.visibility = View.GONE
                                mDividerView?.visibility = View.GONE
                            }
                            false -> {
                                mRvCategory?.visibility = View.VISIBLE
                                mDividerView?.visibility = View.VISIBLE
                                mCategoryList?.clear()
                                mCategoryList?.addAll(categoryList)
                                mAdapterCategory?.notifyDataSetChanged()
                            }
                        }
                    }
                    REQUEST_BANNER -> {
                        val bannerList = simpleEvent.data as List<BannerBean>
                        val listImages = bannerList.map {
                            it.imagePath
                        }
                        // A list that maps to no images hides the banner instead of starting it
                        // empty.
                        when (listImages.isEmpty()) {
                            true -> mBanner?.visibility = View.GONE
                            false -> {
                                mBanner?.visibility = View.VISIBLE
                                mBanner!!.setImages(listImages)
                                    .setImageLoader(BannerImageLoader())
                                    .setDelayTime(4000)
                                    .start()

                                // The listener captures this event's bannerList, so position
                                // indexes the same list whose images were just set; a later banner
                                // event replaces the listener.
                                mBanner?.setOnBannerListener(object : OnBannerListener {
                                    override fun OnBannerClick(position: Int) {
                                        val bannerBean = bannerList[position]
                                        // Banners typed H5 open the web screen with their link
                                        // unless the link is null or empty; every other type is
                                        // handed to UIClickManager with the link.
                                        when (bannerBean.bannerType) {
                                            "H5" -> {
                                                val bundle = Bundle()
                                                bundle.putString("h5_url", bannerBean.link)
                                                bundle.putString("h5_name", "")
                                                if (!bannerBean.link.isNullOrEmpty()) {
                                                    openActivity(CommonWebActivity::class.java, bundle)
                                                }
                                            }
                                            else -> {
                                                UIClickManager.bannerClick(mContext, bannerBean.link)
                                            }
                                        }
                                    }
                                })
                            }
                        }
                    }
                    REQUEST_LIST -> {
                        val serviceList = simpleEvent.data as ServiceList
                        // Only appends: clearing for a refresh happens in the request callback
                        // before this event is posted.
                        mHouseList?.addAll(serviceList.elements)
                        mAdapterService?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Gives every category cell the same margin on all four sides, so neighbouring cells in the
     * two-column grid are separated by twice that margin.
     */
    inner class MarginDecoration(context: Context) : RecyclerView.ItemDecoration() {

        /**
         * Computed once, from 5f through DisplayUtil.dip2px, when the decoration is created.
         */
        private val margin: Int = DisplayUtil.dip2px(context, 5f)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            outRect.set(margin, margin, margin, margin)
        }
    }

    private fun initViewAndEvent() {
        val tvTitle = findViewById<TextView>(R.id.tv_page_name)
        tvTitle.text = this.resources.getText(R.string.house_service)
        findViewById<ChangeLightImageView>(R.id.back_left).setOnClickListener(this)

        mHouseList = ArrayList()
        // The adapter is built on mHouseList itself, so later addAll and clear calls on that list
        // show up after notifyDataSetChanged.
        mAdapterService = AdapterHouseService(mHouseList)

        mCategoryList = ArrayList()
        mAdapterCategory = AdapterHouseCategory(mCategoryList)
        val gridLayoutManager = GridLayoutManager(mContext, 2)
        mRvCategory?.layoutManager = gridLayoutManager
        mRvCategory?.adapter = mAdapterCategory
        mRvCategory?.addItemDecoration(MarginDecoration(mContext))
        // Opens the category screen with the clicked type's id and name under the keys type and
        // name.
        mAdapterCategory?.setOnItemClickListener { adapter, _, position ->
            val category = adapter.data[position] as ToHomeServiceType
            val bundle = Bundle()
            bundle.putLong("type", category.typeId)
            bundle.putString("name", category.serviceTypeName)
            openActivity(CategoryListActivity::class.java, bundle)
        }

        mAdapterService?.addHeaderView(viewBanner)
        mAdapterService?.addHeaderView(viewCategory)
        mAdapterService?.addHeaderView(viewTitle)

        rv_home_service.layoutManager = LinearLayoutManager(this)
        rv_home_service.adapter = mAdapterService
        val divider = RecyclerViewDivider.Builder(mContext)
            .setOrientation(RecyclerViewDivider.VERTICAL)
            .setStyle(3)
            .setStartSkipCount(1)
            .setEndSkipCount(1)
            .setMarginLeft(20f)
            .setMarginRight(20f)
            .setSize(0.5f)
            .setColorRes(R.color.color_divider_0_1)
            .build()
        rv_home_service.addItemDecoration(divider)
        // The clicked service's id goes to the detail screen under the key serviceId.
        mAdapterService?.setOnItemClickListener { adapter, _, position ->
            val houseData = adapter.data[position] as ServiceData
            val bundle = Bundle()
            bundle.putLong("serviceId", houseData.id)
            openActivity(ServiceDetailActivity::class.java, bundle)
        }
        mAdapterService?.setLoadMoreView(CustomLoadMoreView())
        mAdapterService?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Advances the page before requesting it; the error path steps it back if the
                // request fails.
                pageStart++
                initData(false)
            }
        }, rv_home_service)

        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resets paging, then switches load-more off while the refresh runs. Because
                // initData only sends the requests, this switch-off happens before any answer
                // arrives, and the answer turns load-more back on.
                pageStart = GlobalConfig.first_page
                initData(true)
                mAdapterService?.setEnableLoadMore(false)
            }
        })
    }

    private fun initHeaderView() {
        // Inflated without a parent because the adapter attaches them as headers later.
        viewBanner = layoutInflater.inflate(R.layout.header_banner, null, false)
        viewCategory = layoutInflater.inflate(R.layout.header_service_category, null, false)
        viewTitle = layoutInflater.inflate(R.layout.header_service_title, null, false)

        mRvCategory = viewCategory?.findViewById(R.id.rv_service_category)
        mDividerView = viewTitle?.findViewById(R.id.v_divider2)
        mBanner = viewBanner?.findViewById(R.id.banner_header)
        // Banner height is a third of the screen width minus the side margins
        val screenWidth = ScreenUtil.getScreenWidth(this)
        // For example, a 1080 px wide screen where dip2px turns 32f into 96 gives (1080 - 96) / 3
        // = 328 px; integer division drops any remainder.
        val bannerHeight = (screenWidth - DisplayUtil.dip2px(this, 32f)) / 3
        val bannerLayoutParams = mBanner?.layoutParams
        // The height is written into the banner's existing layout params, which are then assigned
        // back so the view picks up the change.
        bannerLayoutParams?.height = bannerHeight
        mBanner?.layoutParams = bannerLayoutParams
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so updateUI receives no later event once the activity
        // is being torn down.
        EventUtil.getInstance().unregister(this)
        super.onDestroy()
    }

    companion object {
        // Event values telling apart the results posted by the requests above
        var REQUEST_TYPE = 1
            private set
        /**
         * REQUEST_LIST and REQUEST_BANNER are 16 and 17, distinct from REQUEST_TYPE's 1; the
         * private setters keep them readable but not assignable outside the companion.
         */
        var REQUEST_LIST = 0x10
            private set
        var REQUEST_BANNER = 0x11
            private set
    }
}
