/*
 * Gathers the five values of a VASTMediaFile through chained setters that each return this
 * builder, then creates the data class with build(). Width and height default to 0 and the three
 * strings to null when their setter is skipped. The builder keeps its state after build(), so it
 * can build several equal values or be changed between builds.
 */
package com.ixletor.vstb7.util

class VASTMediaFileBuilder {
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    private var videoDeliveryProtocol: String? = null
    private var videoMimeType: String? = null
    private var videoMediaFileURL: String? = null
    fun videoWidth(videoWidth: Int): VASTMediaFileBuilder {
        this.videoWidth = videoWidth
        return this
    }
    fun videoHeight(videoHeight: Int): VASTMediaFileBuilder {
        this.videoHeight = videoHeight
        return this
    }
    fun videoDeliveryProtocol(videoDeliveryProtocol: String): VASTMediaFileBuilder {
        this.videoDeliveryProtocol = videoDeliveryProtocol
        return this
    }
    fun videoMimeType(videoMimeType: String): VASTMediaFileBuilder {
        this.videoMimeType = videoMimeType
        return this
    }
    fun videoMediaFileURL(videoMediaFileURL: String): VASTMediaFileBuilder {
        this.videoMediaFileURL = videoMediaFileURL
        return this
    }
    /**
     * The arguments are positional and must follow VASTMediaFile's constructor order.
     */
    fun build(): VASTMediaFile = VASTMediaFile(
        videoWidth, videoHeight, videoDeliveryProtocol, videoMimeType, videoMediaFileURL
    )
}
