/*
 * Shows a screen with a collapsing app bar over a three-column grid of service categories, plus a
 * banner header and a footer that opens the service record. onCreate registers the activity with
 * the event bus, reads the site id, builds the header and footer views, wires the grid adapter,
 * then starts two GET requests. Each request parses its JSON body and, on a success code, posts a
 * SimpleEvent of type 45 tagged REQUEST_BANNER or REQUEST_DATA. updaeUI receives those events on
 * the main thread and fills the banner or the category list. Category and record clicks open their
 * target screens only when logged in, and otherwise open the login screen.
 */
package com.aldatec.customer.module.housebutler

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.aldatec.customer.GlobalApi
import com.aldatec.customer.GlobalConfig
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.BannerBean
import com.aldatec.customer.entity.ResponseEntity
import com.aldatec.customer.event.EventUtil
import com.aldatec.customer.event.SimpleEvent
import com.aldatec.customer.glidemanager.BannerImageLoader
import com.aldatec.customer.module.heath.CommonListEntity
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.ui.activity.CommonWebActivity
import com.aldatec.customer.ui.activity.LoginActivity
import com.aldatec.customer.ui.activity.OnlineServiceActivity
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.DisplayUtil
import com.aldatec.customer.utils.JsonUtil
import com.aldatec.customer.utils.LoginHelper
import com.aldatec.customer.utils.ScreenUtil
import com.aldatec.customer.utils.UIClickManager
import com.aldatec.customer.widget.ChangeLightImageView
import com.aldatec.customer.widget.bannerview.Banner
import com.xujhin.swxc_sdk.SWXC
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Also acts as the click listener for the footer's record layout; onClick routes by view id.
 */
class HouseButlerMainActivity : BaseActivity(), View.OnClickListener {

    /**
     * Record entry inside the footer view; it is found and given this listener in initHeaderView.
     */
    private var mCLayoutRecord: ConstraintLayout? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            //-------------------------------返回--------------------------
            R.id.iv_back -> {
                finish()
            }
            // The service record needs a logged-in user, so guests are sent to the login screen
            // instead.
            R.id.clayout_record -> {
                if (LoginHelper.isLogin(mContext)) {
                    openActivity(ServiceRecordActivity::class.java)
                } else {
                    openActivity(LoginActivity::class.java)
                }
            }
        }
    }


    /**
     * Tracks which app-bar position was last applied, so the title and back icon are restyled only
     * when the position changes.
     */
    private enum class CollapsingToolbarLayoutState {
        EXPANDED
        , COLLAPSED
        , INTERNEDIATE
    }

    /**
     * Null until the first offset callback, so that first callback always applies the styling of
     * whichever state it lands in.
     */
    private var state: CollapsingToolbarLayoutState? = null
    private var mAdapterButler: AdapterButler? = null
    /**
     * Overwritten in onCreate from preferences; 20 is the default used when nothing is stored.
     */
    var siteId = 20
    private var pageStart = GlobalConfig.first_page
    var pageSize = 15
    /**
     * Backing list shared with AdapterButler; it is filled in place, so the adapter sees new items
     * after notifyDataSetChanged.
     */
    private var mCategoryList: ArrayList<ButlerCategory>? = null
    private var mBanner: Banner? = null
    private var mHeaderView: View? = null
    private var mSwxc: SWXC? = null
    private var viewBanner: View? = null
    private var bottomView: View? = null

    /**
     * Event values that tell updaeUI which request a type-45 event carries.
     */
    companion object {
        val REQUEST_BANNER = 1
        val REQUEST_DATA = 16
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_butler)
        // Registered before either request starts, so the posted results can reach updaeUI.
        EventUtil.getInstance().register(this)
        mSwxc = SWXC.getSingleInstance()
        // Kotlin's cast throws ClassCastException if a non-Int value is stored under this key.
        siteId = AppSharePreferenceMgr.get(mContext, "current_site_id", 20) as Int
        pageStart = GlobalConfig.first_page
        pageSize = GlobalConfig.page_size
        // The header and footer views must exist before initViewAndEvent, which hands them to the
        // adapter.
        initHeaderView()
        initViewAndEvent()
        initBanner()
        initData()
    }

    /**
     * Fetches categories for the current site; on a success code the list is posted as
     * REQUEST_DATA, and any other code is dropped without a UI change.
     */
    private fun initData() {
        OkGo.get<String>("http://pm.butler.example/mi/online/platinum/stewardship/type/list.json").params("siteId", siteId).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                Log.e(TAG, response?.body().toString())
                var type = object : TypeToken<CommonListEntity<ButlerCategory>>() {}.type
                var entity: CommonListEntity<ButlerCategory> = JsonUtil.fromJson<CommonListEntity<ButlerCategory>>(response?.body(), type)
                when (entity.responseCode) {
                    ResponseConfig.SUCCESS -> {
                        EventUtil.getInstance().post(SimpleEvent(45, REQUEST_DATA, entity.data))
                    }
                }
            }
        })
    }


    /**
     * Runs on the main thread because it touches views; the cast of data is unchecked, so the
     * payload type must match the event value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updaeUI(simpleEvent: SimpleEvent) {
        when (simpleEvent.mEventType) {
            45 -> when (simpleEvent.mEventValue) {
                REQUEST_BANNER -> {
                    val bannerList = simpleEvent.data as List<BannerBean>
                    var imageList = bannerList.map {
                        it.imagePath
                    }
                    // An empty banner list hides the banner rather than starting an empty
                    // carousel.
                    if (imageList.isEmpty()) {
                        mBanner?.visibility = View.GONE
                    } else {
                        mBanner?.visibility = View.VISIBLE
                        // Started with a 4000 ms delay setting, and images are loaded through
                        // BannerImageLoader.
                        mBanner!!.setImages(imageList).setImageLoader(BannerImageLoader()).setDelayTime(4000).start()
                        // The click position indexes bannerList, which lines up with imageList
                        // because map keeps the order.
                        mBanner?.setOnBannerListener { position ->
                            val bannerBean = bannerList[position]
                            when (bannerBean.bannerType) {
                                "H5" -> {
                                    val bundle = Bundle()
                                    bundle.putString("h5_url", bannerBean.link)
                                    bundle.putString("h5_name", "")
                                    // An H5 banner with no link opens nothing; other banner types
                                    // are passed to UIClickManager with their link.
                                    if (!bannerBean.link.isNullOrEmpty()) {
                                        openActivity(CommonWebActivity::class.java, bundle)
                                    }
                                }
                                else -> {
                                    UIClickManager.bannerClick(mContext, bannerBean.link)
                                }
                            }
                        }
                    }
                }

                REQUEST_DATA -> {
                    val list = simpleEvent.data as List<ButlerCategory>
                    // Appends rather than replaces, so each success event adds its categories to
                    // what is already shown.
                    mCategoryList?.addAll(list)
                    mAdapterButler?.notifyDataSetChanged()
                }
            }
        }
    }

    private fun initViewAndEvent() {
        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar)
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // verticalOffset is 0 when fully expanded and reaches minus totalScrollRange when
            // collapsed; e.g. with a range of 300, an offset of -300 counts as collapsed and -120
            // as intermediate.
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                when {
                    verticalOffset == 0 -> {
                        // Expanded: white title and the light back icon over the header.
                        if (state !== CollapsingToolbarLayoutState.EXPANDED) {
                            state = CollapsingToolbarLayoutState.EXPANDED//修改状态标记为展开
                            findViewById<TextView>(R.id.tv_page_name).run {
                                this.text = "铂金管家"
                            }
                            findViewById<TextView>(R.id.tv_page_name).run {
                                this.setTextColor(resources.getColor(R.color.ui_white))
                            }

                            findViewById<ChangeLightImageView>(R.id.back_left).run {
                                this.setImageResource(R.mipmap.icon_back_lwhite)
                            }
                        }
                    }
                    Math.abs(verticalOffset) >= appBarLayout.totalScrollRange -> {
                        // Collapsed: dark title and the green back icon on the collapsed bar.
                        if (state !== CollapsingToolbarLayoutState.COLLAPSED) {
                            findViewById<TextView>(R.id.tv_page_name).run {
                                this.text = "铂金管家"
                            }
                            findViewById<TextView>(R.id.tv_page_name).run {
                                this.setTextColor(resources.getColor(R.color.black_text_100))
                            }

                            findViewById<ChangeLightImageView>(R.id.back_left).run {
                                this.setImageResource(R.mipmap.icon_back_green)
                            }
                            state = CollapsingToolbarLayoutState.COLLAPSED//修改状态标记为折叠
                        }
                    }
                    else -> {
                        if (state === CollapsingToolbarLayoutState.COLLAPSED) {

                        }
                        // Any partial offset marks the intermediate state, so the next full expand
                        // or collapse restyles again.
                        state = CollapsingToolbarLayoutState.INTERNEDIATE//修改状态标记为中间
                    }
                }
            }
        })

        findViewById<ChangeLightImageView>(R.id.back_left).run {
            setOnClickListener { finish() }
        }

        mCategoryList = ArrayList()
        mAdapterButler = AdapterButler(mCategoryList)
        // The banner goes in as the header and the record entry as the footer, so both scroll with
        // the grid.
        mAdapterButler?.addHeaderView(viewBanner)
        mAdapterButler?.addFooterView(bottomView)
        var manager = GridLayoutManager(mContext, 3)
        findViewById<RecyclerView>(R.id.rv_butler_category)?.layoutManager = manager
        findViewById<RecyclerView>(R.id.rv_butler_category)?.adapter = mAdapterButler
        findViewById<RecyclerView>(R.id.rv_butler_category)?.addItemDecoration(MarginDecoration(mContext))
        mAdapterButler?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Category details need login; guests go to the login screen.
                if (LoginHelper.isLogin(mContext)) {
                    // The click position is used directly as an index into mCategoryList.
                    val mCategory = mCategoryList!![position]
                    val bundle = Bundle()
                    bundle.putLong("id", mCategory.id)
                    //id 管家分类id 页面顶部page_name 名字
                    bundle.putString("name", mCategory.name)
                    openActivity(OnlineServiceActivity::class.java, bundle)
                } else {
                    openActivity(LoginActivity::class.java)
                }
            }
        }
    }

    override fun onDestroy() {
        // Undoes the registration made in onCreate before the activity is torn down.
        EventUtil.getInstance().unregister(this)
        super.onDestroy()
    }

    private fun initBanner() {
        // Requests banners for the current site and the fixed position key; success posts
        // REQUEST_BANNER, and errors are only logged.
        OkGo.get<String>(GlobalApi.getBanner).params("siteId", siteId).params("position", "SWSH_HOUSEKEEPER_01").execute(object : StringCallback() {
            override fun onError(response: Response<String>?) {
                super.onError(response)
                Log.e(TAG, response.toString())
            }

            override fun onSuccess(response: Response<String>?) {
                val mType = object : TypeToken<ResponseEntity<List<BannerBean>>>() {}.type
                val mEntity: ResponseEntity<List<BannerBean>> = JsonUtil.fromJson(response?.body(), mType)
                when (mEntity.responseCode) {
                    ResponseConfig.SUCCESS -> {
                        EventUtil.getInstance().post(SimpleEvent(45, REQUEST_BANNER, mEntity.data))
                    }
                }
            }
        })
    }

    private fun initHeaderView() {
        // Inflated without a parent, so these views are attached only when the adapter adds them
        // as header and footer.
        viewBanner = layoutInflater.inflate(R.layout.header_butler_banner, null, false)
        bottomView = layoutInflater.inflate(R.layout.bottom_butler, null, false)
        mBanner = viewBanner?.findViewById<Banner>(R.id.banner_header)

        mCLayoutRecord = bottomView?.findViewById(R.id.clayout_record)
        mCLayoutRecord?.setOnClickListener(this)

        // Width of one of three cells after a 40dp total margin; e.g. a 1080 px screen at density
        // 3 gives (1080 - 120) / 3 = 320 px, which becomes the banner height.
        val itemW = (ScreenUtil.getScreenWidth(this) - DisplayUtil.dip2px(this, 40f)) / 3
        var params: ViewGroup.LayoutParams? = null
        if (mBanner != null) {
            params = mBanner!!.layoutParams
        }
        if (params != null) {
            params.height = itemW
        }
        mBanner?.layoutParams = params
    }

    /**
     * Item decoration applied to the category grid.
     */
    inner class MarginDecoration(context: Context) : RecyclerView.ItemDecoration() {
        private val margin: Int

        init {
            margin = DisplayUtil.dip2px(context, 5f)
        }

        override fun getItemOffsets(outRect: Rect, view: View,
                                    parent: RecyclerView, state: RecyclerView.State?) {
            // Every item gets zero offsets, so the cells sit flush with no spacing added.
            outRect.set(0, 0, 0, 0)
        }
    }


}
