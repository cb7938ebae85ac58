/*
 * Collects VAST ad fields through chained calls that each return this same builder, then build
 * turns them into a VASTAd. Setter methods overwrite any earlier value, so the last call wins,
 * while add methods append to lists in call order. Nothing has to be set before build, and unset
 * optional strings stay null.
 */
package com.ixletor.vstb7.util

class VASTAdBuilder {
    private var adTitle: String = ""
    private var errorURI: String? = null
    /**
     * Keeps duplicates: adding the same URL twice puts it into the built ad twice.
     */
    private val impressionTrackingURLs = ArrayList<String>()
    private var videoDuration: String? = null
    private val mediaFiles = ArrayList<VASTMediaFile>()
    private var videoClickThroughURL: String? = null
    private val videoClickTrackingURLs = ArrayList<String>()
    private val companions = ArrayList<VASTCompanion>()
    private var vastAdTagURL: String? = null

    /**
     * Replaces any title set earlier, so repeated calls keep only the last value.
     */
    fun adTitle(adTitle: String): VASTAdBuilder {
        this.adTitle = adTitle
        return this
    }

    fun errorURI(errorURI: String): VASTAdBuilder {
        this.errorURI = errorURI
        return this
    }

    fun addImpressionTrackingURL(impressionTrackingURL: String): VASTAdBuilder {
        impressionTrackingURLs.add(impressionTrackingURL)
        return this
    }

    fun videoDuration(videoDuration: String): VASTAdBuilder {
        this.videoDuration = videoDuration
        return this
    }

    /**
     * Media files stay in the order they were added, and build passes them on in that order.
     */
    fun addMediaFile(mediaFile: VASTMediaFile): VASTAdBuilder {
        mediaFiles.add(mediaFile)
        return this
    }

    fun videoClickThroughURL(videoClickThroughURL: String): VASTAdBuilder {
        this.videoClickThroughURL = videoClickThroughURL
        return this
    }

    fun addVideoClickTrackingURL(videoClickTrackingURL: String): VASTAdBuilder {
        videoClickTrackingURLs.add(videoClickTrackingURL)
        return this
    }

    fun addCompanion(companion: VASTCompanion): VASTAdBuilder {
        companions.add(companion)
        return this
    }

    fun vastAdTagURL(vastAdTagURL: String): VASTAdBuilder {
        this.vastAdTagURL = vastAdTagURL
        return this
    }

    /**
     * The built ad holds copies of these lists, so later add calls do not change an ad already
     * built from this builder.
     */
    fun build() = VASTAd(
        adTitle,
        errorURI,
        ArrayList(impressionTrackingURLs),
        videoDuration,
        ArrayList(mediaFiles),
        videoClickThroughURL,
        ArrayList(videoClickTrackingURLs),
        ArrayList(companions),
        vastAdTagURL
    )
}
