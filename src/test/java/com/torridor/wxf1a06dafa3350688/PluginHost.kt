/*
 * Runs the plug-in's JS methods the way the runtime would. call finds the method whose AsyncJsApi
 * or SyncJsApi annotation carries the given name. Sync methods return straight away. Async ones
 * get a callback, and the helper then pumps Robolectric's main looper and launches any activity
 * the plug-in started, until the callback answers or the wait ends. TestNativePluginTest reuses
 * call.
 */
package com.torridor.wxf1a06dafa3350688

import android.app.Activity
import android.os.Looper
import com.tencent.luggage.wxa.SaaA.plugin.AsyncJsApi
import com.tencent.luggage.wxa.SaaA.plugin.SyncJsApi
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

/**
 * The start example: does the mini-program runtime's part, with Robolectric as the Android host.
 * It opens a plain page, loads the plug-in and makes each call `methodName {json}` of the file
 * named by -Dcalls, printing `methodName -> answer`.
 */
@RunWith(RobolectricTestRunner::class)
class PluginHost {

    @Test
    fun run() {
        ShadowLog.stream = System.out
        Robolectric.buildActivity(Activity::class.java).setup()
        val plugin = TestNativePlugin()
        println(plugin.getPluginID())
        for (line in File(System.getProperty("calls")).readLines().filter { it.isNotBlank() }) {
            val name = line.substringBefore(' ')
            // substringAfter falls back to {} when the line has no space, so a bare "lenovoLogin"
            // is called with an empty object; a null answer prints as (no answer).
            println("$name -> ${call(plugin, name, line.substringAfter(' ', "{}")) ?: "(no answer)"}")
        }
    }

    companion object {
        /** Calls the JS method [name] as the runtime does, then does Android's part until it answers. */
        @Suppress("UNCHECKED_CAST")
        fun call(plugin: TestNativePlugin, name: String, json: String, waitMillis: Long = 15000): Any? {
            // first throws NoSuchElementException when no method carries the name.
            val method = plugin.javaClass.methods.first {
                it.getAnnotation(AsyncJsApi::class.java)?.methodName == name ||
                    it.getAnnotation(SyncJsApi::class.java)?.methodName == name
            }
            if (method.isAnnotationPresent(SyncJsApi::class.java)) {
                return method.invoke(plugin, JSONObject(json))
            }
            var answer: Any? = null
            method.invoke(plugin, JSONObject(json), { result: Any -> answer = result })
            val end = System.currentTimeMillis() + waitMillis
            do {
                shadowOf(Looper.getMainLooper()).idle()
                // Robolectric only records startActivity intents, so each one is built and resumed
                // here to let the plug-in's activity run.
                val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                if (intent != null) {
                    val activity = Class.forName(intent.component!!.className) as Class<Activity>
                    Robolectric.buildActivity(activity, intent).setup()
                } else if (answer == null) {
                    // Sleeps only on an idle pass, giving other threads time to deliver the
                    // answer.
                    Thread.sleep(50)
                }
            } while (answer == null && System.currentTimeMillis() < end)
            return answer
        }
    }
}
