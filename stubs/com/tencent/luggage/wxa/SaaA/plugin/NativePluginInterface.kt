// Stand-in for the mini-program runtime's plug-in API, which no registry serves: the interface the
// runtime loads a plug-in by, and the annotations (kept at run time) that name its JS methods.
package com.tencent.luggage.wxa.SaaA.plugin

interface NativePluginInterface {
    fun getPluginID(): String
}

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class AsyncJsApi(val methodName: String)

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class SyncJsApi(val methodName: String)
