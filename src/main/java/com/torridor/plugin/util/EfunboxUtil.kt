/*
 * reflectActivity works in two steps that share BaseConsts.mTopActivity. First, a one-off scan of
 * the framework's ActivityThread records finds the activity showing now. Then lifecycle callbacks
 * are registered on BaseConsts.mBaseApplication, which must already be set, so that each later
 * resume overwrites the field.
 */
package com.torridor.plugin.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 通过反射拿到当前的Activity，并跟踪之后显示的Activity，保存在BaseConsts.mTopActivity
 */
class EfunboxUtil {

    fun reflectActivity() {
        val threadClass = Class.forName("android.app.ActivityThread")
        // currentActivityThread is a static method, hence the null receiver.
        val thread = threadClass.getMethod("currentActivityThread").invoke(null)
        val activitiesField = threadClass.getDeclaredField("mActivities")
        activitiesField.isAccessible = true
        // Every record whose paused flag is false is written in turn, so if several are unpaused
        // the last one iterated wins. If none is unpaused, the field keeps its old value.
        for (record in (activitiesField.get(thread) as Map<*, *>).values) {
            val recordClass = record!!.javaClass
            val pausedField = recordClass.getDeclaredField("paused")
            pausedField.isAccessible = true
            if (!pausedField.getBoolean(record)) {
                val activityField = recordClass.getDeclaredField("activity")
                activityField.isAccessible = true
                BaseConsts.mTopActivity = activityField.get(record) as Activity
            }
        }

        BaseConsts.mBaseApplication.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                BaseConsts.mTopActivity = activity
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
