/*
 * Loads the user's and family members' health data and shows either an empty state or a horizontal
 * family list. The network callback does not fill the list itself: on success it posts a
 * SimpleEvent with type 39 and value REQUEST_DATA, which this same activity receives in updateUI
 * on the main thread. updateUI publishes a selected customerId as a sticky type-40 A2F event,
 * first for the first member and later for whichever member is tapped. A REQUEST_LISTENER event
 * re-runs the fetch, and an invalid-token reply shows the empty state and starts a token refresh.
 */
package com.aldatec.customer.module.heath

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.event.EventUtil
import com.aldatec.customer.event.SimpleEvent
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.ui.activity.AddFamilyActivity
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.JsonUtil
import com.aldatec.customer.utils.RefreshTokenUtil
import com.aldatec.customer.widget.ChangeLightImageView

import java.lang.reflect.Type

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 温馨提示：此类为健康首页
 */
class HealthMainActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read from the current_refresh_token preference in initViewAndEvent and passed to
     * RefreshTokenUtil when a load reports TOKEN_INVALID.
     */
    var refreshToken: String? = null

    /**
     * Handles both the add-family text and the back arrow, which initViewAndEvent registers with
     * this activity as listener.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_add_family->openActivity(AddFamilyActivity::class.java)
            R.id.back_left->finish()
        }
    }

    /**
     * Values carried inside SimpleEvent: REQUEST_DATA and REQUEST_LISTENER arrive with event type
     * 39, while A2F goes out with type 40.
     */
    companion object {
        val REQUEST_DATA: Int = 0x1001
        val A2F: Int = 0x1010
        val REQUEST_LISTENER: Int = 0x1011
    }

    var strToken: String? = null
    var mAdapter: AdapterFamilyHealth? = null
    /**
     * Starts at 0L and is overwritten with the first member's customerId on every REQUEST_DATA
     * event.
     */
    var userID: Long? = 0L
    /**
     * Registering before initData makes sure the subscriber exists when the callback posts
     * REQUEST_DATA, and initViewAndEvent runs first so mList and mAdapter are built before
     * updateUI fills them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_health_main)
        EventUtil.getInstance().register(this)
        initViewAndEvent()
        initData()
    }

    private fun initData() {
        // The token is re-read on every call, so a reload through REQUEST_LISTENER uses whatever
        // token is stored at that moment.
        strToken = AppSharePreferenceMgr.get(mContext, "tokentest", "") as String
        OkGo.get<String>("https://api.example/mc/own/and/family/health/data.json").params("access_token", strToken).execute(
            object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    // TypeToken captures the full generic type CommonListEntity<HealthFamilyData>
                    // for JsonUtil.fromJson.
                    val type: Type = object : TypeToken<CommonListEntity<HealthFamilyData>>() {}.type
                    val commonListEntity: CommonListEntity<HealthFamilyData> =
                        JsonUtil.fromJson(response?.body(), type)
                    // Response codes other than SUCCESS and TOKEN_INVALID leave the screen
                    // unchanged.
                    when (commonListEntity.responseCode) {
                        ResponseConfig.SUCCESS ->
                            if (commonListEntity.data.any { it.totalStatus != null }) {
                                findViewById<ConstraintLayout>(R.id.clayout_empty).visibility =
                                    View.GONE
                                findViewById<LinearLayout>(R.id.layout_data).visibility =
                                    View.VISIBLE
                                EventUtil.getInstance()
                                    .post(SimpleEvent(39, REQUEST_DATA, commonListEntity.data))
                            } else {
                                findViewById<ConstraintLayout>(R.id.clayout_empty).visibility =
                                    View.VISIBLE
                                findViewById<LinearLayout>(R.id.layout_data).visibility =
                                    View.INVISIBLE
                            }
                        // Hides the data area and calls RefreshTokenUtil with the stored refresh
                        // token; this code does not reload afterwards.
                        ResponseConfig.TOKEN_INVALID -> {
                            showToast("当前登录失效")
                            findViewById<ConstraintLayout>(R.id.clayout_empty).visibility =
                                View.VISIBLE
                            findViewById<LinearLayout>(R.id.layout_data).visibility =
                                View.INVISIBLE
                            RefreshTokenUtil.refreshToken(mContext, refreshToken)
                        }
                    }
                }
            }
        )
    }

    var mList: MutableList<HealthFamilyData>? = null

    /**
     * Runs on the main thread because it changes views, and it also receives the events this
     * activity posts itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUI(simpleEvent: SimpleEvent) {
        when (simpleEvent.mEventType) {
            39 ->
                when (simpleEvent.mEventValue) {
                    REQUEST_DATA -> {
                        // Cleared on every REQUEST_DATA so a reload never appends to the previous
                        // list.
                        mList?.clear()
                        val data: List<HealthFamilyData> =
                            simpleEvent.getData() as List<HealthFamilyData>
                        // The list is non-empty here because initData posts REQUEST_DATA only
                        // after any() matched an element.
                        userID = data[0].customerId
                        EventUtil.getInstance()
                            .postSticky(SimpleEvent(40, A2F, userID))
                        // With only one entry, the family area is replaced by a full-width
                        // add-family image instead of the list. For example, one element shows the
                        // image and three elements fill the adapter.
                        if (data.size == 1) {
                            val iv_add_family: ImageView = ImageView(this)
                            iv_add_family.setImageResource(R.drawable.bg_health_add_family)
                            iv_add_family.scaleType = ImageView.ScaleType.FIT_XY
                            findViewById<RelativeLayout>(R.id.Rlayout_family).removeAllViews()
                            val params: ViewGroup.LayoutParams =
                                findViewById<RelativeLayout>(R.id.Rlayout_family).layoutParams
                            // params is the container's own LayoutParams object, so this width
                            // change also applies to the container itself.
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT
                            findViewById<RelativeLayout>(R.id.Rlayout_family).addView(
                                iv_add_family,
                                params
                            )
                            iv_add_family.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    openActivity(AddFamilyActivity::class.java)
                                }
                            })
                        } else {
                            mList?.addAll(data)
                            mList?.let {
                                // A reload replaces the rows shown before.
                                mAdapter?.data?.clear()
                                mAdapter?.addData(it)
                                mAdapter?.notifyDataSetChanged()
                            }
                        }
                    }
                    // Re-runs the fetch, and the resulting REQUEST_DATA event redraws the page.
                    REQUEST_LISTENER -> {
                        initData()
                    }
                }
        }
    }

    private fun initViewAndEvent() {
        findViewById<TextView>(R.id.tv_page_name).setText("健康管理")
        findViewById<ChangeLightImageView>(R.id.back_left).setOnClickListener(this)
        refreshToken =
            AppSharePreferenceMgr.get(mContext, "current_refresh_token", "") as String
        mList = ArrayList<HealthFamilyData>()
        mAdapter = AdapterFamilyHealth()
        val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(this)
        // Family members scroll sideways in a single row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
        findViewById<RecyclerView>(R.id.rv_family).setLayoutManager(linearLayoutManager)
        findViewById<RecyclerView>(R.id.rv_family).setAdapter(mAdapter)
        val fragmentTransaction: FragmentTransaction? = supportFragmentManager?.beginTransaction()
        // userID is still 0L here because initData has not run yet. The real id arrives later
        // through the sticky A2F event. Replacing drops the page a recreated activity restores.
        val healthFragment: HealthFragment = HealthFragment.newInstance(userID)
        fragmentTransaction?.replace(R.id.flayout_health, healthFragment)
        fragmentTransaction?.commit()
        findViewById<TextView>(R.id.tv_add_family).setOnClickListener(this)
        // Tapping a member marks it selected in the adapter. It then republishes that member's
        // customerId as the sticky A2F event, replacing the id that updateUI posted for the first
        // member.
        mAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int) {
                mAdapter?.setSelected(position)
                val healthFamily: HealthFamilyData = adapter.data[position] as HealthFamilyData
                EventUtil.getInstance().postSticky(SimpleEvent(40, A2F, healthFamily.customerId))
            }
        }
    }

    /**
     * Unregistering before super stops further events from reaching the activity while it is
     * destroyed.
     */
    override fun onDestroy() {
        EventUtil.getInstance().unregister(this)
        super.onDestroy()
    }
}
