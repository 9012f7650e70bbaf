/*
 * Lets the user rename a camera. It reads camera_id from the launching extras and, when the
 * top-right confirm text is tapped with a non-empty name, sends a PUT with the token, cameraId and
 * name. On success it returns the new name under "camera_name" with result code 2 and closes;
 * SmartCameraInfoActivity checks for that code to update its label.
 */
package com.aldatec.customer.module.intelligent

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.aldatec.customer.GlobalApi
import com.aldatec.customer.R
import com.aldatec.customer.base.BaseActivity
import com.aldatec.customer.entity.DeviceBaseEntity
import com.aldatec.customer.network.ResponseConfig
import com.aldatec.customer.network.StringDialogCallBack
import com.aldatec.customer.utils.AppSharePreferenceMgr
import com.aldatec.customer.utils.JsonUtil
import com.aldatec.customer.widget.ChangeLightImageView

class SmartCameraNameActivity:BaseActivity() {

    /**
     * Defaults to 0 when the "camera_id" extra is absent, because of getLong's default.
     */
    var cameraId:Long=0
    var strToken:String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_camera_name)
        getBundleData()
        initView()
    }

    private fun getBundleData() {
        cameraId=intent.extras.getLong("camera_id")
    }

    private fun initView() {
        val tvTitle=findViewById<TextView>(R.id.tv_page_name)
        tvTitle.text="摄像机名称"
        //topRight
        val tvRight=findViewById<TextView>(R.id.tv_top_right)
        tvRight.text="确定"

        // The top-right text acts as this screen's confirm button, so it is made visible here.
        findViewById<TextView>(R.id.tv_top_right).visibility=View.VISIBLE
        findViewById<ChangeLightImageView>(R.id.back_left).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })

        findViewById<TextView>(R.id.tv_top_right).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                //修改摄像头的名字
                val  edtName=findViewById<EditText>(R.id.edt_camera_name)
                // Only an empty string is rejected; whitespace-only names pass through to the
                // request.
                if (edtName.text.toString().isEmpty()){
                    showToast("请输入摄像头的名称")
                }else{
                    editCameraName(findViewById<EditText>(R.id.edt_camera_name).text.toString())
                }
            }

        })

    }

    private fun editCameraName(name:String) {
        // The token is read again from shared preferences for each edit rather than being cached.
        strToken= AppSharePreferenceMgr.get(mContext, "tokentest", "") as String
        OkGo.put<String>(GlobalApi.editCameraName)
            .params("access_token",strToken)
            .params("cameraId",cameraId)
            .params("name",name)
            .execute(object: StringDialogCallBack(this){
                override fun onSuccess(response: Response<String>?) {
                    val type=object :TypeToken<DeviceBaseEntity<Any>>(){}.type
                    val baseEntity=JsonUtil.fromJson<DeviceBaseEntity<Any>>(response?.body(),type)
                    if (baseEntity.responseCode== ResponseConfig.SUCCESS){
                        showToast("修改成功")
                        val intent = Intent()
                        intent.putExtra("camera_name", name)
                        // The result code 2 must equal SmartCameraInfoActivity.MODIFY_CAMERA_NAME,
                        // or the caller ignores the returned name.
                        setResult(2, intent)
                        finish()
                    }else{
                        // On failure the screen stays open, so the user can retry with the same or
                        // a new name.
                        showToast("修改失败")
                    }
                }
            })

    }
}
