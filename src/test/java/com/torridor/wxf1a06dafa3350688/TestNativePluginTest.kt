/*
 * Tests the plug-in's JS methods through PluginHost.call under Robolectric. setUp imitates a fresh
 * process: it clears the static state that LiveEventBus and DeviceUuidFactory keep, opens a page
 * and runs initPlugin. Every test therefore starts with the application found and the top activity
 * tracked. The tests cover device id persistence, Lenovo sign-in against the local SDK, and Alipay
 * answers for unpaid, paid and empty orders.
 */
package com.torridor.wxf1a06dafa3350688

import android.app.Activity
import android.os.Looper
import android.os.Message
import com.alipay.sdk.app.EnvUtils
import com.jeremyliao.liveeventbus.core.LiveEventBusCore
import com.jeremyliao.liveeventbus.utils.AppUtils
import com.torridor.plugin.activity.AliPayActivity
import com.torridor.plugin.application.BaseApplication
import com.torridor.plugin.channelsdk.lenovo.LenovoSDK
import com.torridor.plugin.util.BaseConsts
import com.torridor.plugin.util.DeviceUuidFactory
import com.torridor.wxf1a06dafa3350688.PluginHost.Companion.call
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class TestNativePluginTest {
    /**
     * JUnit creates the class anew for each test, so each test has its own plugin instance.
     */
    private val plugin = TestNativePlugin()
    private lateinit var page: Activity

    /** Each test is a new process: what a process keeps in memory is dropped. */
    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric gives each test a new Application, so the one AppUtils keeps in a static
        // field is cleared before init stores this test's.
        AppUtils::class.java.getDeclaredField("sApplication").apply { isAccessible = true }.set(null, null)
        AppUtils.init(app)
        // LiveEventBusCore is a process-wide singleton. Its receiver flag is reset and its bus map
        // emptied, so that registerReceiver runs again as it would in a new process.
        val core = LiveEventBusCore.get()
        LiveEventBusCore::class.java.getDeclaredField("isRegisterReceiver").apply { isAccessible = true }
            .setBoolean(core, false)
        (LiveEventBusCore::class.java.getDeclaredField("bus").apply { isAccessible = true }
            .get(core) as MutableMap<*, *>).clear()
        LiveEventBusCore::class.java.getDeclaredMethod("registerReceiver").apply { isAccessible = true }.invoke(core)
        forgetUuid()
        // The page is resumed before initPlugin so that initPlugin can record it as the top
        // activity, which the first test checks.
        page = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals("success", call(plugin, "initPlugin", "{}"))
    }

    private fun forgetUuid() {
        // Companion properties are static fields of DeviceUuidFactory, so this drops the in-memory
        // id while the SharedPreferences copy stays, as after a process restart.
        DeviceUuidFactory::class.java.getDeclaredField("uuid").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun initPluginFindsApplicationAndTracksTopActivity() {
        assertEquals("wxf1a06dafa3350688", plugin.getPluginID())
        assertTrue(BaseConsts.mBaseApplication is BaseApplication)
        assertSame(page, BaseConsts.mTopActivity)
        val next = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertSame(next, BaseConsts.mTopActivity)
    }

    @Test
    fun getDeviceUuidStaysTheSameAcrossCallsAndRestarts() {
        val uuid = call(plugin, "getDeviceUuid", "{}") as String
        // fromString throws on text that is not a UUID, failing the test.
        UUID.fromString(uuid)
        assertEquals(uuid, call(plugin, "getDeviceUuid", "{}"))
        forgetUuid()
        // Building a factory after forgetUuid reloads the id, and only the stored preference can
        // make it match.
        DeviceUuidFactory(page)
        assertEquals(uuid, call(plugin, "getDeviceUuid", "{}"))
    }

    @Test
    fun lenovoInitSDKAnswersInitResult() {
        assertEquals("success", call(plugin, "lenovoInitSDK", "{}"))
    }

    @Test
    fun lenovoLoginAnswersToken() {
        call(plugin, "lenovoInitSDK", "{}")
        // The stub's token is a random UUID, so only its presence is checked.
        val answer = JSONObject(call(plugin, "lenovoLogin", "{}") as String)
        assertTrue(answer.getBoolean("result"))
        assertNotEquals("", answer.getString("data"))
    }

    @Test
    fun initCalledTwiceStillAnswersEachCallOnceWithoutError() {
        // Repeated init must leave later calls working and log no throwable; an order with only a
        // subject is expected to end in an error answer.
        call(plugin, "lenovoInitSDK", "{}")
        call(plugin, "lenovoInitSDK", "{}")
        assertTrue(JSONObject(call(plugin, "lenovoLogin", "{}") as String).getBoolean("result"))
        call(plugin, "aliPayInit", "{}")
        call(plugin, "aliPayInit", "{}")
        assertEquals("error", JSONObject(call(plugin, "aliPay", """{"subject":"book"}""") as String).getString("result"))
        assertEquals(listOf<Throwable>(), ShadowLog.getLogs().mapNotNull { it.throwable })
    }

    @Test
    fun lenovoLoginFailureReachesCallback() {
        call(plugin, "lenovoInitSDK", "{}")
        // LenovoSDK is an object, so initialised is a static field; resetting it sends login down
        // its failure branch.
        LenovoSDK::class.java.getDeclaredField("initialised").apply { isAccessible = true }.setBoolean(null, false)
        val answer = JSONObject(call(plugin, "lenovoLogin", "{}") as String)
        assertEquals(false, answer.getBoolean("result"))
        assertEquals("SDK not initialised", answer.getString("data"))
    }

    @Test
    fun lenovoLogoutSignsOutOnce() {
        call(plugin, "lenovoInitSDK", "{}")
        call(plugin, "lenovoLogin", "{}")
        assertEquals("success", call(plugin, "lenovoLogout", "{}"))
        // The first logout cleared the token, so the second one answers with the SDK's failure
        // message.
        assertEquals("not logged in", call(plugin, "lenovoLogout", "{}"))
    }

    @Test
    fun aliPayInitAnswersSuccess() {
        assertEquals("success", call(plugin, "aliPayInit", "{}"))
    }

    @Test
    fun aliPayAnswersUnpaidResultOffline() {
        call(plugin, "aliPayInit", "{}")
        val answer = JSONObject(call(plugin, "aliPay", """{"subject":"book","total_amount":"9.90"}""") as String)
        assertEquals("error", answer.getString("result"))
        val status = JSONObject(answer.getString("data")).getString("resultStatus")
        assertTrue(status, status in setOf("4000", "5000"))
        assertFalse("a release build pays for real", EnvUtils.isSandBox())
    }

    @Test
    fun aliPayAnswersSuccessWhenPaid() {
        call(plugin, "aliPayInit", "{}")
        var paid: Any? = null
        // An empty order starts no payment of its own; the SDK's paid answer is handed to the activity.
        plugin.aliPay(JSONObject("{}")) { paid = it }
        // aliPay starts AliPayActivity; Robolectric only records the intent, so the test builds
        // the activity itself.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val activity = Robolectric.buildActivity(AliPayActivity::class.java, intent).setup().get()
        // Posts a map on the activity's resultHandler in place of the SDK's answer; the test
        // expects resultStatus 9000 to come back as success, with the map as data.
        activity.resultHandler.sendMessage(Message.obtain(null, 268160277, mapOf("resultStatus" to "9000")))
        // idle delivers the posted message, which calls back with the answer.
        shadowOf(Looper.getMainLooper()).idle()
        val answer = JSONObject(paid as String)
        assertEquals("success", answer.getString("result"))
        assertEquals("9000", JSONObject(answer.getString("data")).getString("resultStatus"))
    }

    @Test
    fun aliPayWithEmptyOrNullOrderShowsToastAndCloses() {
        call(plugin, "aliPayInit", "{}")
        // With waitMillis 0 the pump runs once, so a null answer means the empty order got no
        // callback.
        assertNull(call(plugin, "aliPay", "{}", 0))
        assertEquals("orderInfo is null", ShadowToast.getTextOfLatestToast())
        // The started AliPayActivity became the top activity through the lifecycle callback during
        // call.
        assertTrue((BaseConsts.mTopActivity as AliPayActivity).isFinishing)
        // A null order also starts the activity, which finishes as soon as it is set up.
        plugin.aliPay(null) {}
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertTrue(Robolectric.buildActivity(AliPayActivity::class.java, intent).setup().get().isFinishing)
    }
}
