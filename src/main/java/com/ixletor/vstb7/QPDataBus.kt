/*
 * A process-wide board of values published under string keys (the RN player module puts each player and
 * the config it was made from here, under "Player-<id>" and "PlayerConfig-<id>"); a later add under the
 * same key replaces the value.
 */
package com.ixletor.vstb7

import java.util.concurrent.ConcurrentHashMap

object QPDataBus {
    private val values = ConcurrentHashMap<String, Any>()

    fun add(key: String, value: Any) {
        values[key] = value
    }
}
