/*
 * Gives each process one device UUID, kept in private SharedPreferences so that restarts reuse it.
 * The constructor fills the companion's shared uuid under a class-wide lock. getUuid only reads
 * that value, so before any factory is built it gives the text null.
 */
package com.torridor.plugin.util

import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * 设备id：每个进程生成一次，保存在SharedPreferences里，重启后不变
 */
class DeviceUuidFactory(context: Context) {
    init {
        synchronized(DeviceUuidFactory::class.java) {
            if (uuid == null) {
                val prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
                val id = prefs.getString(PREFS_DEVICE_ID, null)
                if (id != null) {
                    uuid = UUID.fromString(id)
                } else {
                    val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                    // nameUUIDFromBytes maps one ANDROID_ID to the same UUID every time; a null or
                    // empty ANDROID_ID falls back to a random UUID.
                    uuid = if (androidId.isNullOrEmpty()) UUID.randomUUID()
                    else UUID.nameUUIDFromBytes(androidId.toByteArray())
                    prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply()
                }
            }
        }
    }

    companion object {
        private const val PREFS_FILE = "device_id.xml"
        private const val PREFS_DEVICE_ID = "device_id"
        private var uuid: UUID? = null

        fun getUuid(): String {
            return uuid.toString()
        }
    }
}
