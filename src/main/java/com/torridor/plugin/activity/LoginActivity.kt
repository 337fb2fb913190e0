/*
 * Starts the Lenovo login as soon as the activity is created and relays the answer to other
 * processes. Both outcomes post a DataBean on the loginCallBack key, carrying status success or
 * fail and a JSON string with a boolean result and the SDK's data, then close the activity.
 */
package com.torridor.plugin.activity

import android.app.Activity
import android.os.Bundle
import com.torridor.plugin.bean.DataBean
import com.torridor.plugin.channelsdk.lenovo.LenovoSDK
import com.torridor.plugin.util.Logger
import com.jeremyliao.liveeventbus.LiveEventBus
import org.json.JSONObject

class LoginActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LenovoSDK.login(this, object : LenovoSDK.LoginCallBack {
            override fun loginSuccess(data: String?) {
                val dataJson = JSONObject()
                dataJson.put("result", true)
                // A null data leaves the key out, since JSONObject.put removes the name when the
                // value is null.
                dataJson.put("data", data)

                Logger.e("dataJson:" + dataJson)

                //跨进程发送结果
                LiveEventBus
                    .get("loginCallBack", DataBean::class.java)
                    .postAcrossProcess(DataBean("success", dataJson.toString()))
                finish()
            }

            override fun loginFail(data: String?) {
                val dataJson = JSONObject()
                dataJson.put("result", false)
                dataJson.put("data", data)
                LiveEventBus
                    .get("loginCallBack", DataBean::class.java)
                    .postAcrossProcess(DataBean("fail", dataJson.toString()))
                finish()
            }

        })
    }
}
