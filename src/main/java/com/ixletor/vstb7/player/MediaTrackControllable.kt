package com.ixletor.vstb7.player

import com.ixletor.vstb7.player.model.TrackVariantInfo

/**
 * Interface to manage media tracks
 */
interface MediaTrackControllable: LanguageTrackSelector {

    /**
     * Returns a supported [TrackVariantInfo] based on the [type] parameter
     * or [TrackVariantInfo.NONE] if none.
     *
     * @param type this could be [TrackVariantInfo.Type.AUDIO], [TrackVariantInfo.Type.VIDEO] or [TrackVariantInfo.Type.TEXT]
     * @return Audio or Video or Text [TrackVariantInfo]
     */
    fun activeTrackVariant(type: TrackVariantInfo.Type): TrackVariantInfo = TrackVariantInfo.NONE

    /**
     * The only member with no default, so every implementation must provide it.
     */
    fun availableMimeType(type: TrackVariantInfo.Type): Array<String>

    /**
     * By default no variants are listed, which matches the NONE default of activeTrackVariant.
     */
    fun availableTrackVariants(type: TrackVariantInfo.Type): Array<TrackVariantInfo> = emptyArray()


    /**
     * Both setters ignore their input unless an implementation overrides them.
     */
    fun setPreferredMimeTypes(type: TrackVariantInfo.Type, preferredMimeTypes: Array<String>) {}

    fun setPreferredTrackVariant(type: TrackVariantInfo.Type, variantInfo: TrackVariantInfo) {}

    @Deprecated(message = "Replaced with setPreferredBitrateThresholds")
    fun setPreferredPeakBitrateThreshold(type: TrackVariantInfo.Type, peakBitrate: Int) {}

    /**
     * Maximum comes before minimum; swapping the arguments swaps the bounds.
     */
    fun setPreferredBitrateThresholds(maxBitrate: Int, minBitrate: Int) {}
}
