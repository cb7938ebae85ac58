/*
 * Only logs that image output rendering is disabled, changing nothing else.
 */
package com.ixletor.vstb7.player.internal.exo

internal suspend fun exoPlayerImageOutputDisabled(adapter: ExoPlayerAdapter) {
    adapter.adapterLogger.trace { "Image output rendering is disabled" }
}
