/*
 * Forwards the download manager's events to JS as device events named after the listener callbacks
 * (onDownloadStateChanged, onDownloadProgress, onDownloadExpiryChanged, onDownloadRemoved with {download},
 * onWaitingForRequirementsChanged with no payload).
 */
package com.ixletor.playback.offline

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.ixletor.vstb7.player.offline.Download
import com.ixletor.vstb7.player.offline.DownloadManager

/**
 * Download payloads carry no player id; one instance serves the whole download manager.
 */
class DownloadManagerListener(private val reactContext: ReactContext) : DownloadManager.Listener {
    private fun emit(eventName: String, params: WritableMap) =
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, params)

    private fun emit(eventName: String, download: Download) = emit(eventName, Arguments.createMap().apply { putMap("download", download.toDownloadJS()) })

    /**
     * State changes, progress, expiry changes and removal all send the same {download} shape, so
     * JS tells them apart only by event name.
     */
    override fun onDownloadStateChanged(download: Download) = emit("onDownloadStateChanged", download)

    override fun onDownloadProgress(download: Download) = emit("onDownloadProgress", download)

    override fun onDownloadExpiryChanged(download: Download) = emit("onDownloadExpiryChanged", download)

    override fun onDownloadRemoved(download: Download) = emit("onDownloadRemoved", download)

    /**
     * An empty map is sent rather than no payload, so JS listeners receive {}.
     */
    override fun onWaitingForRequirementsChanged() = emit("onWaitingForRequirementsChanged", Arguments.createMap())
}
