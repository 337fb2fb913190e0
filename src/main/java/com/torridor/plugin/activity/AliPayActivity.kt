/*
 * Runs one Alipay payment in a screen without a layout and reports the outcome across processes.
 * onCreate sets up resultHandler before startPay, which validates the order, chooses the sandbox
 * for debuggable builds and calls PayTask on a worker thread. The worker hands the raw result map
 * to resultHandler, which posts a success or error DataBean on the aliPayCallBack key and then
 * finishes the activity.
 */
package com.torridor.plugin.activity

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.Toast
import com.alipay.sdk.app.EnvUtils
import com.alipay.sdk.app.PayTask
import com.torridor.plugin.bean.DataBean
import com.torridor.plugin.channelsdk.alipay.PayResult
import com.torridor.plugin.util.DeviceUuidFactory
import com.torridor.plugin.util.Logger
import com.jeremyliao.liveeventbus.LiveEventBus
import org.json.JSONObject

class AliPayActivity : Activity() {
    lateinit var mActivity: Activity
    lateinit var resultHandler: Handler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.e("支付宝支付中间页面activity")

        mActivity = this

        //初始化设备id
        DeviceUuidFactory(mActivity)
        // Must run before startPay, because the pay thread reads the lateinit resultHandler and
        // would throw if it were not yet assigned.
        initHandler()

        startPay()
    }

    fun initHandler() {
        // Created on the main thread, so the Handler binds to the main looper and this callback
        // runs there although the result comes from the worker thread.
        resultHandler = Handler(object : Handler.Callback {
            override fun handleMessage(msg: Message): Boolean {
                when (msg.what) {
                    // 支付结果消息
                    268160277 -> {
                        val result: Map<String?, String?> =
                            msg.obj as Map<String?, String?>
                        val payResult = PayResult(result)
                        val resultInfo: String = payResult.result // 同步返回需要验证的信息
                        val resultStatus: String = payResult.resultStatus

                        Logger.e("resultInfo:" + resultInfo)
                        Logger.e("resultStatus:" + resultStatus)

                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            //支付成功
                            //跨进程发送结果
                            LiveEventBus
                                .get("aliPayCallBack", DataBean::class.java)
                                .postAcrossProcess(DataBean("success", payResult.toJSON()))
                            finish()
                        } else {
                            // Any other status, or none at all, is posted as error with the same
                            // payload shape.
                            LiveEventBus
                                .get("aliPayCallBack", DataBean::class.java)
                                .postAcrossProcess(DataBean("error", payResult.toJSON()))
                            //支付失败
                            finish()
                        }
                    }
                }
                // Returning false lets Handler.handleMessage run as well; it is not overridden
                // here, so nothing more happens.
                return false
            }
        })
    }

    fun startPay() {
        val orderInfo = intent.getStringExtra("orderInfo")
        // Rejects a missing extra and anything that is not a JSON object with keys: "{}" gives
        // length 0, and "a=b" throws, which runCatching maps to 0.
        if (TextUtils.isEmpty(orderInfo) || (runCatching { JSONObject(orderInfo).length() }.getOrDefault(0) == 0)) {
            Logger.e("支付宝支付中间页面activity-orderInfo是空的")
            Toast.makeText(this, "orderInfo is null", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        Logger.e("支付宝支付中间页面activity-orderInfo:" + orderInfo)

        // Must run before PayTask is built so debuggable builds pay against the sandbox.
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX)
        //是否是沙箱环境
        if (EnvUtils.isSandBox()) {
            Logger.e("支付宝支付中间页面activity-沙箱环境下")
        }

        val payRunnable = Runnable {
            // 构造PayTask 对象
            val alipay = PayTask(this@AliPayActivity)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(orderInfo, true)

            //然后需要发个消息
            val msg = Message()
            msg.what = 268160277
            msg.obj = result
            resultHandler.sendMessage(msg)
        }

        val payThread = Thread(payRunnable)
        payThread.start()

    }

    override fun onDestroy() {
        // Drops a result still queued so it is not handled after the activity is destroyed.
        resultHandler.removeMessages(268160277)
        super.onDestroy()
    }

}
