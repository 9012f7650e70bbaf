/*
 * Shows the detail of one service record: it reads the record id from the intent extras, requests
 * the record detail with a token from shared preferences, and renders the result. The network
 * callback never touches views. On a success code it posts a SimpleEvent with type 44 and value
 * REQUEST_DATA that carries the parsed RecordDetailEntity. updateUI, subscribed on the main
 * thread, then fills in the status, number, content, time, thumbnails and process steps. The
 * activity registers with EventUtil in onCreate and unregisters in onDestroy. mProcessList is the
 * same list instance the adapter reads, so the adapter shows whatever updateUI appends to it.
 */
package com.aldatec.customer.module.housebutler

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.event.EventUtil
import com.aldatec.customer.event.SimpleEvent
import com.aldatec.customer.glidemanager.ImageDisplayUtil
import com.aldatec.customer.module.heath.CommonEntity
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.DateUtil
import com.aldatec.customer.utils.DisplayUtil
import com.aldatec.customer.utils.JsonUtil
import com.aldatec.customer.widget.ChangeLightImageView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 服务记录详情页面
 * 服务记录数据，通过intent传值，传递过来的参数是 参数 id
 */
class ServiceRecordDetailActivity : BaseActivity() {
    companion object {
        /**
         * Event value that, together with event type 44, marks the posted detail response;
         * updateUI checks both before handling an event.
         */
        internal val REQUEST_DATA = 0x1001;
    }

    // 服务记录ID
    private var recordId: Long? = null

    // 服务记录适配器
    private var mAdapterRecord: AdapterRecordProcess? = null
    /**
     * Backing list given to AdapterRecordProcess; updateUI appends to this same instance and then
     * notifies the adapter, so it must not be replaced after the adapter is built.
     */
    private var mProcessList: MutableList<Proces>? = null

    /**
     * Read from shared preferences under the key "tokentest" and sent as the access_token
     * parameter.
     */
    private var strToken: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_record_detail)
        // Registration comes before initViewAndEvent, which starts the request, so updateUI is
        // already subscribed when the response event is posted.
        EventUtil.getInstance().register(this)
        initBundleData()
        initViewAndEvent()
    }

    override fun onDestroy() {
        EventUtil.getInstance().unregister(this)
        super.onDestroy()
    }

    private fun initBundleData() {
        // Reads the id passed under the key "id"; this must run before initData, which sends it as
        // the request's id parameter.
        recordId = intent.extras.getLong("id")

    }

    private fun initViewAndEvent() {
        val pageName: TextView = findViewById(R.id.tv_page_name)
        pageName.setText("记录详情")

        findViewById<ChangeLightImageView>(R.id.back_left).setOnClickListener({
            finish()
        })

        // The list must exist before the adapter is constructed with it.
        mProcessList = mutableListOf()
        mAdapterRecord = AdapterRecordProcess(mContext, mProcessList)
        var recyclerView = findViewById<RecyclerView>(R.id.rv_stature)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapterRecord

        // The request starts only after the views and adapter exist, because updateUI writes into
        // both.
        initData()
    }

    private fun initData() {
        strToken = AppSharePreferenceMgr.get(mContext, "tokentest", "") as String

        if (recordId != null) {
            OkGo.get<String>("https://service.example/mc/online/repair/detail.json")
                    .params("access_token", strToken)
                    .params("id", recordId!!)
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            // The anonymous TypeToken subclass keeps the generic type
                            // CommonEntity<RecordDetailEntity>, so JsonUtil can deserialize the
                            // nested data field into RecordDetailEntity.
                            val typeToken = object : TypeToken<CommonEntity<out RecordDetailEntity>>() {}.type
                            val data: CommonEntity<RecordDetailEntity> = JsonUtil.fromJson(response?.body(), typeToken)
                            // Only a SUCCESS code posts an event; any other code posts nothing,
                            // and the page keeps its layout defaults.
                            when (data.responseCode) {
                                ResponseConfig.SUCCESS -> {
                                    // Posting instead of updating views directly lets
                                    // ThreadMode.MAIN deliver the data to updateUI on the main
                                    // thread.
                                    EventUtil.getInstance().post(SimpleEvent(44, REQUEST_DATA, data.data))
                                }
                            }
                        }
                    })
        }
    }

    //-----------------------------------------------------从网络获取数据，更新UI
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUI(simpleEvent: SimpleEvent) {
        // Events whose type is not 44, or whose value is not REQUEST_DATA, are ignored here.
        if (simpleEvent.mEventType == 44) {
            when (simpleEvent.mEventValue) {
                REQUEST_DATA -> {
                    val data = simpleEvent.data as RecordDetailEntity
                    val baseInfo = data.baseInfo

                    // A status other than these three leaves tv_stature with the text and
                    // background from the layout.
                    when (baseInfo.status) {
                        "UNTREATED" -> {
                            findViewById<TextView>(R.id.tv_stature).setBackgroundResource(R.drawable.shape_stature_gray)
                            findViewById<TextView>(R.id.tv_stature).setText("未受理")
                        }
                        "ACCEPTED" -> {
                            findViewById<TextView>(R.id.tv_stature).setBackgroundResource(R.drawable.shape_stature_green)
                            findViewById<TextView>(R.id.tv_stature).setText("受理中")
                        }
                        "FINISHED" -> {
                            findViewById<TextView>(R.id.tv_stature).setBackgroundResource(R.drawable.shape_stature_gray)
                            findViewById<TextView>(R.id.tv_stature).setText("已完成")
                        }
                    }
                    //编号
                    findViewById<TextView>(R.id.tv_number).setText(baseInfo.number)
                    //提交原因
                    findViewById<TextView>(R.id.tv_reason).setText(baseInfo.content)
                    //提交时间
                    findViewById<TextView>(R.id.tv_date).setText(DateUtil.getTimeFormatString(baseInfo.time))
                    //添加图片
                    if (baseInfo.images.isEmpty()) {
                        // With no images, the whole thumbnail strip is hidden.
                        findViewById<HorizontalScrollView>(R.id.hScrollView_iamge).visibility = View.GONE
                    } else {
                        findViewById<HorizontalScrollView>(R.id.hScrollView_iamge).visibility = View.VISIBLE
                        // The row uses LinearLayout's default horizontal orientation. Each
                        // thumbnail is 80dp square with a 10dp right margin, so three images make
                        // a row 3×80 + 3×10 = 270dp wide inside the scroll view.
                        var linearLayout = LinearLayout(mContext)
                        for (image in baseInfo.images) {
                            var imageView = ImageView(this)
                            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                            var layoutParams = LinearLayout.LayoutParams(
                                    DisplayUtil.dip2px(mContext, 80f), DisplayUtil.dip2px(mContext, 80f))
                            layoutParams.setMargins(0, 0, DisplayUtil.dip2px(mContext, 10f), 0)
                            imageView.layoutParams = layoutParams
                            // Only the thumbnail URL is loaded here, not the full-size image.
                            ImageDisplayUtil.showImageView(mContext, image.thumbImageURL, imageView)

                            linearLayout.addView(imageView)
                        }
                        var linearLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        linearLayoutParams.gravity = Gravity.CENTER_VERTICAL
                        linearLayout.layoutParams = linearLayoutParams
                        // A HorizontalScrollView holds only one direct child, which is why the
                        // thumbnails are wrapped in a single LinearLayout.
                        findViewById<HorizontalScrollView>(R.id.hScrollView_iamge).addView(linearLayout)
                    }

                    // The process steps are appended to the list the adapter shares;
                    // notifyDataSetChanged then rebinds every row.
                    mProcessList?.addAll(data.process)
                    mAdapterRecord?.notifyDataSetChanged()
                }
            }
        }
    }
}
