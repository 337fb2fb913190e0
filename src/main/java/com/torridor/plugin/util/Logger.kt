/*
 * Writes error-level messages to the Android log under one fixed tag.
 */
package com.torridor.plugin.util

import android.util.Log

class Logger {
    companion object {
        private const val TAG = "TorridorPlugin"

        fun e(msg: String) {
            Log.e(TAG, msg)
        }
    }
}
