/*
 * Stores the application in BaseConsts and configures LiveEventBus for the process, clearing
 * events automatically and delivering to observers regardless of lifecycle state.
 */
package com.torridor.plugin.application

import android.app.Application
import com.torridor.plugin.util.BaseConsts
import com.jeremyliao.liveeventbus.LiveEventBus

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        BaseConsts.mBaseApplication = this

        LiveEventBus.config()
            .autoClear(true)
            .lifecycleObserverAlwaysActive(true)
    }
}
