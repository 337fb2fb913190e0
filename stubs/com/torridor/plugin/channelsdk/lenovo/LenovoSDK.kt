// Stand-in for Lenovo's channel SDK, a sign-in service that no registry serves: no account server,
// a local account signed in with a fresh token once the SDK is initialised.
package com.torridor.plugin.channelsdk.lenovo

import android.app.Activity
import java.util.UUID

object LenovoSDK {
    interface LoginCallBack {
        fun loginSuccess(data: String?)

        fun loginFail(data: String?)
    }

    private var initialised = false
    private var token: String? = null

    fun initSDK(activity: Activity, callback: LoginCallBack) {
        initialised = true
        callback.loginSuccess("success")
    }

    fun login(activity: Activity, callback: LoginCallBack) {
        if (!initialised) {
            callback.loginFail("SDK not initialised")
            return
        }
        token = UUID.randomUUID().toString()
        callback.loginSuccess(token)
    }

    fun loginOut(activity: Activity, callback: LoginCallBack) {
        if (token == null) {
            callback.loginFail("not logged in")
            return
        }
        token = null
        callback.loginSuccess("success")
    }
}
