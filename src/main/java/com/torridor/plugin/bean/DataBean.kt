/*
 * Serializable result and data pair, rendered as JSON; JSONObject.put drops a key whose value is
 * null.
 */
package com.torridor.plugin.bean

import org.json.JSONObject
import java.io.Serializable

/**
 * 跨进程传递的结果
 */
class DataBean(var result: String?, var data: String?) : Serializable {

    fun toJSON(): String {
        return JSONObject().put("result", result).put("data", data).toString()
    }
}
