/*
 * Exposes native functions to a mini-program's JavaScript side, each called by its annotated
 * method name with a JSON argument and, when async, answered through a callback. initPlugin stores
 * the current Application in BaseConsts and builds a DeviceUuidFactory from it. Login and payment
 * calls store a one-shot listener in a BaseConsts field and start an activity. An event-bus
 * observer, registered by the matching init call, passes the posted DataBean to that listener and
 * then clears it.
 */
package com.torridor.wxf1a06dafa3350688

import android.app.Application
import android.content.Intent

import androidx.lifecycle.Observer

import com.torridor.plugin.activity.AliPayActivity
import com.torridor.plugin.activity.LoginActivity
import com.torridor.plugin.bean.DataBean
import com.torridor.plugin.channelsdk.lenovo.LenovoSDK
import com.torridor.plugin.interfaces.AliPayListener
import com.torridor.plugin.util.BaseConsts
import com.torridor.plugin.util.DeviceUuidFactory
import com.torridor.plugin.util.EfunboxUtil
import com.torridor.plugin.util.Logger
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.luggage.wxa.SaaA.plugin.AsyncJsApi
import com.tencent.luggage.wxa.SaaA.plugin.NativePluginInterface
import com.tencent.luggage.wxa.SaaA.plugin.SyncJsApi

import java.lang.reflect.Method

import org.json.JSONObject

class TestNativePlugin : NativePluginInterface {

    override fun getPluginID(): String {
        return "wxf1a06dafa3350688"
    }

    private lateinit var mUtil: EfunboxUtil

    @AsyncJsApi(methodName = "initPlugin")
    fun initPluginMethod(data: JSONObject?, callback: (Any) -> Unit) {
        try {
            //获取Application
            val c = Class.forName("android.app.ActivityThread")
            val m: Method = c.getMethod("currentApplication")
            BaseConsts.mBaseApplication = m.invoke(null) as Application
            mUtil = EfunboxUtil()
            mUtil.reflectActivity()
            DeviceUuidFactory(BaseConsts.mBaseApplication)
            callback("success")
        } catch (e: Exception) {
            // Any exception during setup, including a failed reflection or cast, is reported as
            // "fail" instead of propagating.
            callback("fail")
            e.printStackTrace()
        }
    }

    @SyncJsApi(methodName = "getDeviceUuid")
    fun getDeviceUUID(data: JSONObject?): String {
        return DeviceUuidFactory.getUuid()
    }

    @AsyncJsApi(methodName = "lenovoInitSDK")
    fun lenovoInit(data: JSONObject?, callback: (Any) -> Unit) {
        Logger.e("初始化插件-联想渠道")
        // observeForever has no lifecycle owner, so the observer stays registered; a repeated init
        // adds another observer, and after the first one clears the listener the others find null
        // and only log.
        LiveEventBus.get("loginCallBack", DataBean::class.java).observeForever {
            if (it.result == "success") {
                Logger.e("成功:" + it.data)
                BaseConsts.lenovoCallBack?.loginSuccess(it.data)
            } else {
                Logger.e("失败:" + it.data)
                BaseConsts.lenovoCallBack?.loginFail(it.data)
            }
            // Clearing makes the listener one-shot, so a later event without a new login call is
            // only logged.
            BaseConsts.lenovoCallBack = null
        }
        // Both outcomes send the SDK's string unchanged, so the caller tells success from failure
        // only by its content.
        LenovoSDK.initSDK(BaseConsts.mTopActivity, object : LenovoSDK.LoginCallBack {
            override fun loginSuccess(data: String?) {
                callback(data!!)
            }

            override fun loginFail(data: String?) {
                callback(data!!)
            }
        })
    }

    @AsyncJsApi(methodName = "lenovoLogin")
    fun lenovoLogin(data: JSONObject?, callback: (Any) -> Unit) {
        // Overwrites any pending listener, so if two logins overlap only the later caller's
        // callback gets a result.
        BaseConsts.lenovoCallBack = object : LenovoSDK.LoginCallBack {
            override fun loginSuccess(data: String?) {
                callback(data!!)
            }

            override fun loginFail(data: String?) {
                callback(data!!)
            }
        }
        // In this class, the stored listener is invoked only by the loginCallBack observer
        // registered in the init method.
        BaseConsts.mTopActivity.startActivity(Intent(BaseConsts.mTopActivity, LoginActivity::class.java))
    }

    @AsyncJsApi(methodName = "lenovoLogout")
    fun lenovoLogout(data: JSONObject?, callback: (Any) -> Unit) {
        LenovoSDK.loginOut(BaseConsts.mTopActivity, object : LenovoSDK.LoginCallBack {
            override fun loginSuccess(data: String?) {
                callback(data!!)
            }

            override fun loginFail(data: String?) {
                callback(data!!)
            }
        })
    }


    @AsyncJsApi(methodName = "aliPayInit")
    fun aliPayInit(data: JSONObject?, callback: (Any) -> Unit) {
        Logger.e("初始化插件-支付宝渠道")
        try {
            LiveEventBus
                .get("aliPayCallBack", DataBean::class.java)
                .observeForever(
                    object : Observer<DataBean> {
                        override fun onChanged(data: DataBean) {
                            if (data.result == "success") {
                                Logger.e("成功:" + data.data)
                                BaseConsts.mAliPayCallBack?.paySuccess(data)
                            } else {
                                Logger.e("失败:" + data.data)
                                BaseConsts.mAliPayCallBack?.payError(data)
                            }
                            BaseConsts.mAliPayCallBack = null
                        }
                    }
                )

            // "success" here means only that the observer was registered.
            callback("success")
        } catch (e: Exception) {
            callback("error")
            e.printStackTrace()
        }
    }


    @AsyncJsApi(methodName = "aliPay")
    fun aliPay(data: JSONObject?, callback: (Any) -> Unit) {
        Logger.e("调用插件支付宝支付方法！")
        //重置回调
        Logger.e("重置支付宝支付方法的callback")
        BaseConsts.mAliPayCallBack = object : AliPayListener {
            override fun paySuccess(data: DataBean?) {
                Logger.e("支付宝支付返回Success：" + data!!.toJSON())
                // Both outcomes return the DataBean serialized by toJSON, so its result field is
                // what distinguishes them.
                callback(data.toJSON())
            }

            override fun payError(data: DataBean?) {
                Logger.e("支付宝支付返回ERROR：" + data!!.toJSON())
                callback(data.toJSON())
            }

        }
        Logger.e("调用支付宝支付方法")
        val intent = Intent(BaseConsts.mTopActivity, AliPayActivity::class.java)
        // The whole JSON argument goes into the orderInfo extra, or the text "null" when data is
        // null.
        intent.putExtra("orderInfo", data.toString())
        BaseConsts.mTopActivity.startActivity(intent)
    }
}
