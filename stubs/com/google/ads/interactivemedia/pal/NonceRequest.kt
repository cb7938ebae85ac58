// Stand-in for the Google PAL SDK's NonceRequest (com.google.ads.interactivemedia.pal), which no
// registry serves: the settings a nonce is made from.
package com.google.ads.interactivemedia.pal

/**
 * Setters store each value as text under its name, in first-call order, with repeats overwriting;
 * build copies the map, so later setter calls leave built requests unchanged.
 */
class NonceRequest private constructor(val settings: Map<String, String>, val nonceLengthLimit: Int?) {
    class Builder internal constructor() {
        private val settings = linkedMapOf<String, String>()
        private var nonceLengthLimit: Int? = null
        private fun set(key: String, value: Any?) = apply { settings[key] = value.toString() }
        fun continuousPlayback(value: Boolean) = set("continuousPlayback", value)
        fun descriptionURL(value: String) = set("descriptionURL", value)
        fun iconsSupported(value: Boolean) = set("iconsSupported", value)
        fun nonceLengthLimit(value: Int) = apply { nonceLengthLimit = value }
        fun playerType(value: String) = set("playerType", value)
        fun playerVersion(value: String) = set("playerVersion", value)
        fun ppid(value: String) = set("ppid", value)
        fun willAdAutoPlay(value: Boolean) = set("willAdAutoPlay", value)
        fun willAdPlayMuted(value: Boolean) = set("willAdPlayMuted", value)
        fun videoPlayerHeight(value: Int) = set("videoPlayerHeight", value)
        fun videoPlayerWidth(value: Int) = set("videoPlayerWidth", value)
        fun omidPartnerName(value: String) = set("omidPartnerName", value)
        fun omidPartnerVersion(value: String) = set("omidPartnerVersion", value)
        fun omidVersion(value: String) = set("omidVersion", value)
        fun build() = NonceRequest(settings.toMap(), nonceLengthLimit)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
