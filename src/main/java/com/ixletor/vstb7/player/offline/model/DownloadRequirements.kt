/*
 * Lists the network and device conditions a download can require.
 */
package com.ixletor.vstb7.player.offline.model

/**
 * Denotes the download requirements.
 */
enum class DownloadRequirements {
    NETWORK,
    NETWORK_UNMETERED,
    DEVICE_IDLE,
    DEVICE_CHARGING,
    DEVICE_STORAGE_NOT_LOW
}
