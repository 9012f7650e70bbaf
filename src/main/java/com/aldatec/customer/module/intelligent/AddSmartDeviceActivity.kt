/*
 * Shows a list of smart devices that can be added, in a RecyclerView. initData builds the section
 * list and the adapter, and initView then binds that adapter, adds row spacing and routes item
 * clicks. The activity and the adapter share one list object, so items added to mList appear once
 * notifyDataSetChanged runs. Only the device entry with id 2 opens another screen, every other
 * device row shows a toast, and header rows ignore taps.
 */
package com.aldatec.customer.module.intelligent

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.aldatec.customer.R
import com.aldatec.customer.adapter.AdapterSmartDevice
import com.aldatec.customer.adapter.AdapterSmartDevice.DeviceSection
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.DeviceData
import com.aldatec.customer.module.watch.BindWatchActivity
import com.aldatec.customer.utils.DisplayUtil
import kotlinx.android.synthetic.main.activity_add_smart_device.*

class AddSmartDeviceActivity : BaseActivity() {

    var mList: ArrayList<DeviceSection>? = null
    var mAdapter: AdapterSmartDevice? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_smart_device)
        // initData must run first, because initView gives mAdapter to the RecyclerView and
        // attaches the click listener through a safe call, which would do nothing while the
        // adapter is still null.
        initData()
        initView()
    }


    private fun initData() {
        mList = ArrayList()
        mAdapter = AdapterSmartDevice(mList)

        val camera = DeviceSection(DeviceData(1, "与亲人视频通话，距离不再是问题", "智能摄像机", R.drawable.device_camera))
        val watch = DeviceSection(DeviceData(2, "通话、定位、健康监测，一表搞定", "智能手表", R.drawable.device_watch))
        val tonometer = DeviceSection(DeviceData(3, "检测数据实时同步云端，医生、家人同步查看", "智能血压计", R.drawable.device_tonometer))
        val glucometer = DeviceSection(DeviceData(4, "检测数据实时同步云端，医生、家人同步查看", "智能血糖仪", R.drawable.device_glucometer))
        // The boolean constructor form creates a header row rather than a device row, and the
        // click handler below skips such rows by checking isHeader.
        val comingSoon = DeviceSection(true, "即将上线")
        // The watch comes first; the remaining devices are listed under the "coming soon" header
        mList?.add(watch)
        mList?.add(comingSoon)
        mList?.add(camera)
        mList?.add(tonometer)
        mList?.add(glucometer)

        mAdapter?.notifyDataSetChanged()
    }

    private fun initView() {
        tv_page_name.text = "添加智能设备"
        back_left.setOnClickListener { finish() }

        rv_device_type.layoutManager = LinearLayoutManager(this)
        rv_device_type.adapter = mAdapter
        rv_device_type.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
                // Every row, including the header, gets a 10dp bottom gap converted to pixels,
                // while the top and side offsets stay zero.
                outRect.set(0, 0, 0, DisplayUtil.dip2px(mContext, 10F))
            }
        })

        mAdapter?.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as DeviceSection
            if (!item.isHeader) {
                // This matches the DeviceData ids assigned in initData, so 2 is the watch entry
                // and 1, 3 and 4 fall to the else branch.
                when (item.t.id) {
                    2 -> openActivity(BindWatchActivity::class.java)
                    else -> showToast("敬请期待")
                }
            }
        }
    }
}
