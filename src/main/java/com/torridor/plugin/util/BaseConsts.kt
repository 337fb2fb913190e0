/*
 * Holds process-wide state in a companion object: the application, the top activity and the
 * listeners for login and Alipay results.
 */
package com.torridor.plugin.util

import android.app.Activity
import android.app.Application
import com.torridor.plugin.channelsdk.lenovo.LenovoSDK
import com.torridor.plugin.interfaces.AliPayListener

/**
 *记录全局变量，和回调变量都在这里处理
 */
class BaseConsts {
    companion object {
        /**
         * Set in BaseApplication.onCreate; reading it before then throws.
         */
        lateinit var mBaseApplication: Application
        lateinit var mTopActivity: Activity

        //登录界面的回调
        var lenovoCallBack: LenovoSDK.LoginCallBack? = null

        //支付宝回调
        var mAliPayCallBack: AliPayListener? = null
    }

}
