package com.ixletor.vstb7.player.ad

/**
 * Ad Controllable provides properties to handle the stream used with ad module.
 */
interface AdControllable {

    /**
     * Stream id used with the ad module.
     */
    var streamId: String?

    /**
     * Replaces ad tag parameters.
     */
    fun replaceAdTagParameters(adTagParameters: Map<String, String>) { }

}
