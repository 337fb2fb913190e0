/*
 * Wraps a raw string map. It reads resultStatus and result, treating a missing key as an empty
 * string, and serialises the whole map to JSON.
 */
package com.torridor.plugin.channelsdk.alipay

import org.json.JSONObject

/**
 * 支付宝 payV2 返回的结果
 */
class PayResult(private val rawResult: Map<String?, String?>) {
    val resultStatus: String = rawResult["resultStatus"] ?: ""
    val result: String = rawResult["result"] ?: ""

    fun toJSON(): String {
        return JSONObject(rawResult).toString()
    }
}
