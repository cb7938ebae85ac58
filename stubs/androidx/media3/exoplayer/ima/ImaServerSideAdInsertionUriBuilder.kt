// Stand-in for androidx.media3:media3-exoplayer-ima's ImaServerSideAdInsertionUriBuilder, which no
// registry serves: puts the settings of an IMA server-side (DAI) stream request into an ssai:// URI.
package androidx.media3.exoplayer.ima

import android.net.Uri

class ImaServerSideAdInsertionUriBuilder {
    private val params = linkedMapOf<String, String>()
    private var adTagParameters: Map<String, String> = emptyMap()

    private fun set(key: String, value: Any) = apply { params[key] = value.toString() }

    fun setAdsId(adsId: String) = set("adsId", adsId)
    fun setApiKey(apiKey: String) = set("apiKey", apiKey)
    fun setContentUrl(contentUrl: String) = set("contentUrl", contentUrl)
    fun setStreamActivityMonitorId(id: String) = set("streamActivityMonitorId", id)
    fun setManifestSuffix(suffix: String) = set("manifestSuffix", suffix)
    fun setAdTagParameters(parameters: Map<String, String>) = apply { adTagParameters = parameters.toMap() }
    fun setLoadVideoTimeoutMs(timeoutMs: Int) = set("loadVideoTimeoutMs", timeoutMs)
    fun setFormat(format: Int) = set("format", format)
    fun setVideoId(videoId: String) = set("videoId", videoId)
    fun setContentSourceId(contentSourceId: String) = set("contentSourceId", contentSourceId)
    fun setAssetKey(assetKey: String) = set("assetKey", assetKey)
    fun setAuthToken(authToken: String) = set("authToken", authToken)

    /** A live stream is named by its asset key, a VOD stream by content source and video id. */
    fun build(): Uri {
        check(params.containsKey("format")) { "format is required" }
        check(params.containsKey("assetKey") || (params.containsKey("contentSourceId") && params.containsKey("videoId"))) {
            "assetKey, or contentSourceId and videoId, are required"
        }
        val builder = Uri.Builder().scheme("ssai").authority("dai.google.com")
        params.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        adTagParameters.forEach { (key, value) -> builder.appendQueryParameter("adTagParameters.$key", value) }
        return builder.build()
    }
}
