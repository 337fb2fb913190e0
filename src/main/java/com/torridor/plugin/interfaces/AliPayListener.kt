/*
 * Callbacks receiving the DataBean of a finished Alipay payment, split by outcome.
 */
package com.torridor.plugin.interfaces

import com.torridor.plugin.bean.DataBean

interface AliPayListener {
    fun paySuccess(data: DataBean?)

    fun payError(data: DataBean?)
}
