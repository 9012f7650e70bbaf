/*
 * Shows a house-renting home screen: a RecyclerView of houses topped by three header views
 * (banner, category buttons, title), with pull-to-refresh and paged load-more. OkGo responses are
 * parsed with Gson and, on success, re-posted through EventUtil as SimpleEvent objects of type 46;
 * updaeUI receives them on the main thread and either fills the banner or adds houses to
 * mHouseList, the list the adapter was built on. pageStart and pageSize are shared by initData,
 * the load-more listener and the refresh listener. onCreate must inflate the headers before
 * initView hands them to the adapter, and the EventUtil registration made there is undone in
 * onDestroy.
 */
package com.aldatec.customer.module.houserenting

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.reflect.TypeToken
import com.jaeger.recyclerviewdivider.RecyclerViewDivider
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.aldatec.customer.GlobalApi
import com.aldatec.customer.GlobalConfig
import com.aldatec.customer.R
import com.aldatec.customer.adapter.AdapterRenting
import com.aldatec.customer.app.App
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.BannerBean
import com.aldatec.customer.entity.CommonObjCallBack
import com.aldatec.customer.entity.ResponseEntity
import com.aldatec.customer.event.EventUtil
import com.aldatec.customer.event.SimpleEvent
import com.aldatec.customer.glidemanager.BannerImageLoader
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.ui.activity.CommonWebActivity
import com.aldatec.customer.ui.activity.ItoRentActivity
import com.aldatec.customer.ui.activity.ItoSellerActivity
import com.aldatec.customer.ui.activity.LoginActivity
import com.aldatec.customer.ui.activity.ResidentCertificationActivity
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.DisplayUtil
import com.aldatec.customer.utils.JsonUtil
import com.aldatec.customer.utils.LoginHelper
import com.aldatec.customer.utils.ScreenUtil
import com.aldatec.customer.utils.UIClickManager
import com.aldatec.customer.widget.CustomLoadMoreView
import com.aldatec.customer.widget.bannerview.Banner
import com.aldatec.customer.widget.bannerview.listener.OnBannerListener

import kotlinx.android.synthetic.main.activity_house_home.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the click listener for the back button and the four category buttons in the category
 * header, dispatching by view id in onClick.
 */
class HouseRentingMainActivity : BaseActivity(), View.OnClickListener {

    private var viewBanner: View? = null
    private var viewCategory: View? = null
    private var viewTitle: View? = null
    private var mLayoutSecondHand: LinearLayout? = null
    private var mLayoutSale: LinearLayout? = null
    private var mLayoutRenting: LinearLayout? = null
    private var mLayoutLease: LinearLayout? = null
    var mAdapterRenting: AdapterRenting? = null
    private var mBanner: Banner? = null


    /**
     * The default 20 is replaced in onCreate by the stored "current_site_id" preference, and is
     * sent with both the banner and the house list requests.
     */
    var siteId = 20
    /**
     * Backing list handed to the adapter in initView; updaeUI changes it in place and then
     * notifies the adapter, so it must not be reassigned after the adapter is built.
     */
    var mHouseList: ArrayList<HouseData>? = null
    /**
     * Page number sent as "page.pn": reset to GlobalConfig.first_page on refresh, raised by one
     * per load-more, and lowered again if that page fails.
     */
    private var pageStart = GlobalConfig.first_page
    /**
     * Overwritten with GlobalConfig.page_size in onCreate; a load-more page with fewer elements
     * than this ends paging.
     */
    var pageSize = 15

    /**
     * Values carried in SimpleEvent.mEventValue so updaeUI can tell a banner payload from a
     * house-list payload.
     */
    companion object {

        val REQUEST_BANNER = 1 //轮播图


        val REQUEST_DATA = 16 //首页数据

    }

    /**
     * Lease and sale need a login and then the stored property-auth flag; a logged-out user goes
     * to LoginActivity, a logged-in but uncertified one to ResidentCertificationActivity. Renting
     * and second-hand open HouseListActivity directly, with "rentHouse" or "saleHouse" as the
     * "type" extra.
     */
    override fun onClick(view: View?) {
        val bundle = Bundle()
        when (view?.id) {
            R.id.back_left -> {
                finish()
            }
            R.id.llayout_lease -> {
                if (LoginHelper.isLogin(mContext)) {
                    // The preference is read with default false, so a missing key counts as not
                    // certified.
                    if (AppSharePreferenceMgr.get(App.getContext(), GlobalConfig.propertyAuth, false) as Boolean) {
                        openActivity(ItoRentActivity::class.java)
                    } else {
                        openActivity(ResidentCertificationActivity::class.java)
                    }
                } else {
                    openActivity(LoginActivity::class.java)
                }
            }
            R.id.llayout_sale -> {
                if (LoginHelper.isLogin(mContext)) {
                    if (AppSharePreferenceMgr.get(App.getContext(), GlobalConfig.propertyAuth, false) as Boolean) {
                        openActivity(ItoSellerActivity::class.java)
                    } else {
                        openActivity(ResidentCertificationActivity::class.java)
                    }
                } else {
                    openActivity(LoginActivity::class.java)
                }
            }
            R.id.llayout_renting -> {
                bundle.putString("type", "rentHouse")
                openActivity(HouseListActivity::class.java, bundle)
            }
            R.id.llayout_second_hand -> {
                bundle.putString("type", "saleHouse")
                openActivity(HouseListActivity::class.java, bundle)
            }
        }
    }

    /**
     * Order matters: initHeaderView creates the header views that initView adds to the adapter,
     * and initView creates mHouseList and the adapter that the initData callbacks and updaeUI use.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_home)
        // Registered before any request starts, since the request callbacks deliver their results
        // only as posted events.
        EventUtil.getInstance().register(this)
        siteId = AppSharePreferenceMgr.get(mContext, "current_site_id", 20) as Int
        pageStart = GlobalConfig.first_page
        pageSize = GlobalConfig.page_size
        initHeaderView()
        initView()
        initData(false)
        initBanner()
    }

    override fun onDestroy() {
        EventUtil.getInstance().unregister(this)
        super.onDestroy()
    }

    /**
     * Fetches the banners for siteId at position GlobalConfig.house_renting_01; a non-success
     * response code posts nothing, so the banner keeps its laid-out state.
     */
    private fun initBanner() {

        OkGo.get<String>(GlobalApi.getBanner)
                .params("siteId", siteId)
                .params("position", GlobalConfig.house_renting_01)
                .execute(object : StringCallback() {
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        Log.e(TAG, response.toString())
                    }

                    override fun onSuccess(response: Response<String>?) {

                        val responseBean = JsonUtil.fromJson<ResponseEntity<List<BannerBean>>>(response?.body(), object : TypeToken<ResponseEntity<List<BannerBean>>>() {}.type)
                        when (responseBean.responseCode) {
                            ResponseConfig.SUCCESS -> {
                                EventUtil.getInstance().post(SimpleEvent(46, REQUEST_BANNER, responseBean.data))
                            }
                        }

                    }

                })
    }

    /**
     * Receives every SimpleEvent posted through EventUtil but acts only on type 46; MAIN thread
     * mode lets it touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updaeUI(simpleEvent: SimpleEvent) {
        if (simpleEvent.mEventType != 46) return
        when (simpleEvent.mEventValue) {

            REQUEST_BANNER -> {
                val bannerList = simpleEvent.data as List<BannerBean>
                // Image paths keep the order of bannerList, so the click position below indexes
                // bannerList directly.
                val imageList = bannerList.map { it.imagePath }
                // An empty banner list hides the banner view instead of starting an empty
                // carousel.
                if (imageList.isEmpty()) {
                    mBanner?.visibility = View.GONE
                } else {
                    mBanner?.visibility = View.VISIBLE

                    // Images rotate every 4000 ms.
                    mBanner!!.setImages(imageList).setDelayTime(4000).start()
                    mBanner?.setOnBannerListener(object : OnBannerListener {
                        override fun OnBannerClick(position: Int) {
                            val bannerBean = bannerList[position]
                            // "H5" banners open CommonWebActivity with the link as h5_url and an
                            // empty title, and do nothing when the link is null or empty; every
                            // other type hands the link to UIClickManager.bannerClick.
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
            // Always appends: for a refresh initData has already cleared mHouseList, so this
            // replaces the content, while for load-more it extends the list.
            REQUEST_DATA -> {
                val houseList = simpleEvent.data as HouseList
                mHouseList?.addAll(houseList.elements)
                mAdapterRenting?.notifyDataSetChanged()
            }

        }
    }

    /**
     * isLoadMore false means first page or refresh, true means the next page; both use pageStart
     * exactly as the caller left it.
     */
    private fun initData(isLoadMore: Boolean) {
        OkGo.get<String>(GlobalApi.houseRenting)
                .params("page.pn", pageStart)
                .params("page.size", pageSize)
                .params("quality", true)
                .params("siteId", siteId)
                .execute(object : StringCallback() {
                    // Also called from onSuccess when the response code is not SUCCESS, so a
                    // rejected load-more lowers pageStart as well.
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        Log.e(TAG, "error")
                        // Load-more is turned back on after a failure, because onRefresh turns it
                        // off before the request; a failed page is asked for again on retry.
                        if (isLoadMore) pageStart -= 1
                        mAdapterRenting?.isEnableLoadMore = true
                        // Switches the adapter's load-more footer to its failed state.
                        mAdapterRenting?.loadMoreFail()
                        // Stops the pull-to-refresh animation for both refresh and load-more
                        // failures.
                        refreshLayout.finishRefresh()
                    }

                    override fun onSuccess(response: Response<String>?) {
                        val back = JsonUtil.fromJson<CommonObjCallBack<HouseList>>(response?.body(), object : TypeToken<CommonObjCallBack<HouseList>>() {}.type)
                        if (back.responseCode == ResponseConfig.SUCCESS) {
                            // With pageSize 15, a load-more page of 15 calls loadMoreComplete so
                            // paging can continue, while a page of 7 or 0 calls loadMoreEnd(false)
                            // and paging stops.
                            val size = back.data.elements.size
                            if (isLoadMore) {
                                if (size > 0) {
                                    EventUtil.getInstance().post(SimpleEvent(46, REQUEST_DATA, back.data))
                                }
                                if (size == 0 || size < pageSize){
                                    mAdapterRenting?.loadMoreEnd(false)
                                }else{
                                    mAdapterRenting?.loadMoreComplete()
                                }
                            } else {
                                // Refresh path: ends the spinner and turns load-more back on after
                                // onRefresh disabled it.
                                refreshLayout.finishRefresh()
                                mAdapterRenting?.isEnableLoadMore = true
                                // A refresh that returns zero houses keeps the old list on screen
                                // rather than clearing it.
                                if (size != 0) {
                                    mHouseList?.clear()
                                    EventUtil.getInstance().post(SimpleEvent(46, REQUEST_DATA, back.data))
                                }
                            }
                        } else onError(response)
                    }
                })
    }

    private fun initView() {
        tv_page_name.text = resources.getText(R.string.house_renting)
        back_left.setOnClickListener(this)

        mHouseList = ArrayList()
        mAdapterRenting = AdapterRenting(mHouseList)
        // Headers are shown in the order they are added: banner, category buttons, then title.
        mAdapterRenting?.addHeaderView(viewBanner)
        mAdapterRenting?.addHeaderView(viewCategory)
        mAdapterRenting?.addHeaderView(viewTitle)

        rv_renting.layoutManager = LinearLayoutManager(this)
        rv_renting.adapter = mAdapterRenting
        val divider = RecyclerViewDivider.Builder(mContext)
                .setOrientation(RecyclerViewDivider.VERTICAL)
                .setStyle(3)
                .setStartSkipCount(1)
                .setEndSkipCount(1)
                .setMarginLeft(20.0f)
                .setMarginRight(20.0f)
                .setSize(0.5f)
                .setColorRes(R.color.color_divider_0_1)
                .build()
        rv_renting.addItemDecoration(divider)


        // Opens HouseDetailActivity with the house id as "houseId" and its typeValue as "type".
        mAdapterRenting?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                val houseData = adapter.data[position] as HouseData
                val bundle = Bundle()
                bundle.putLong("houseId", houseData.id)
                bundle.putString("type",houseData.typeValue)
                openActivity(HouseDetailActivity::class.java, bundle)
            }
        }

        mAdapterRenting?.setLoadMoreView(CustomLoadMoreView())
        // Load-more raises pageStart before requesting, and initData lowers it again on failure so
        // a retry asks for the same page.
        mAdapterRenting?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                pageStart += 1
                // Ends any pull-to-refresh that is still showing when a page is requested.
                refreshLayout.finishRefresh()
                initData(true)

            }
        },rv_renting)

        // Refresh restarts at the first page and disables load-more while the request runs; both
        // outcomes of initData turn it back on.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                pageStart = GlobalConfig.first_page
                mAdapterRenting?.isEnableLoadMore = false
                initData(false)
            }
        })
    }

    private fun initHeaderView() {
        // Inflated with a null parent because the adapter attaches them later as headers.
        viewBanner = layoutInflater.inflate(R.layout.header_banner, null, false)
        viewCategory = layoutInflater.inflate(R.layout.header_renting_category, null, false)
        viewTitle = layoutInflater.inflate(R.layout.header_renting_title, null, false)

        mLayoutSecondHand = viewCategory?.findViewById(R.id.llayout_second_hand)
        mLayoutSale = viewCategory?.findViewById(R.id.llayout_sale)
        mLayoutRenting = viewCategory?.findViewById(R.id.llayout_renting)
        mLayoutLease = viewCategory?.findViewById(R.id.llayout_lease)


        mLayoutSecondHand?.setOnClickListener(this)
        mLayoutSale?.setOnClickListener(this)
        mLayoutRenting?.setOnClickListener(this)
        mLayoutLease?.setOnClickListener(this)
        mBanner = viewBanner?.findViewById(R.id.banner_header)

        // Banner height is the screen width minus DisplayUtil.dip2px(this, 40.0f), divided by 3;
        // if those calls return 1080 and 120, the height is (1080 - 120) / 3 = 320.
        val bannerHeight = (ScreenUtil.getScreenWidth(this) - DisplayUtil.dip2px(this, 40.0f)) / 3
        val params: ViewGroup.LayoutParams? = mBanner?.layoutParams
        params?.height = bannerHeight
        mBanner?.layoutParams = params
        // The image loader is set here, before updaeUI supplies the banner images.
        mBanner?.setImageLoader(BannerImageLoader())
    }

}
