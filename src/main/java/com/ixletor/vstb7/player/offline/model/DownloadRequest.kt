package com.ixletor.vstb7.player.offline.model

import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.model.TrackVariantInfo

/**
 * Denotes the media DownloadRequest.
 *
 * @property mediaURL media URL.
 * @property mediaType defines the mediaType.
 * @property drmLicenseURL defines the license acquisition URL.
 * @property drmScheme defines the drmScheme.
 * @property metadata custom metadata.
 * @property id identifier of the download. Defaults to [mediaURL].
 *
 */
data class DownloadRequest(
    val mediaURL: String,
    val mediaType: MediaType,
    val drmLicenseURL: String?,
    val drmScheme: DRMScheme,
    val downloadStreamPreference: DownloadStreamPreference,
    val metadata: String,
    val id: String = mediaURL,
    val expiration: Long,
    val playbackExpiryDuration: Long
) {
    /**
     * Builder class for [DownloadRequest].
     */
    class Builder {
        /**
         * A blank URL is rejected by build(), so this default never reaches a DownloadRequest.
         */
        private var mediaURL: String = ""
        private var mediaType: MediaType = MediaType.DASH
        private var drmLicenseURL: String? = null
        /**
         * With this default, build() demands a license URL unless drmScheme(DRMScheme.NONE) is set
         * for clear content.
         */
        private var drmScheme = DRMScheme.WIDEVINE
        private var preferredVideoVariantBuilder: TrackVariantInfo.Builder =
            TrackVariantInfo.videoBuilder()
        private var preferredAudioVariants: MutableList<TrackVariantInfo> = mutableListOf()
        private var preferredTextVariants: MutableList<TrackVariantInfo> = mutableListOf()
        private var metadata: String = ""
        /**
         * Left blank, build() substitutes the media URL, so the request id is never blank.
         */
        private var downloadID: String = ""
        /**
         * Zero means the license has no expiration support.
         */
        private var expiration = 0L
        private var playbackExpiryDuration = 0L

        /**
         * Property to define the media URL.
         * This property is mandatory for clear stream as well as DRM stream
         */
        fun mediaURL(url: String): Builder {
            mediaURL = url
            return this
        }

        /**
         * Property to define the media stream type.
         * Defaults to [MediaType.DASH].
         */
        fun mediaType(type: MediaType): Builder {
            mediaType = type
            return this
        }

        /**
         * Property to define the DRMLicense URL.
         * Allowed values are license acquisition URL or undefined (null|empty)
         * Defaults to undefined. Required unless the DRM scheme is [DRMScheme.NONE].
         */
        fun drmLicenseURL(url: String): Builder {
            drmLicenseURL = url
            return this
        }

        /**
         * Property to define the DRM scheme.
         * Defaults to [DRMScheme.WIDEVINE].
         *
         */
        fun drmScheme(scheme: DRMScheme): Builder {
            drmScheme = scheme
            return this
        }

        /**
         * Denotes the timestamp(in millis) at which the offline license expires. Provide 0 if
         * the license does not has expiration support.
         */
        fun expiration(expiration: Long): Builder {
            this.expiration = expiration
            return this
        }

        /**
         * Denotes the time duration(in millis) the player to retain the offline license after
         * a successful playback. Provide 0 if the license does not has expiration support.
         */
        fun playbackExpiryDuration(playbackExpiryDuration: Long): Builder {
            this.playbackExpiryDuration = playbackExpiryDuration
            return this
        }

        /**
         * Property to define the preferred video bitrate.
         */
        fun preferredVideoBitrate(videoBitrate: Int): Builder {
            // Each call starts a fresh video builder, so only the last bitrate given is kept.
            preferredVideoVariantBuilder = TrackVariantInfo.videoBuilder().bitRate(videoBitrate)
            return this
        }

        /**
         * Adds a preferred audio language. The code must be an ISO 639-1 or ISO 639-2
         * language code.
         */
        fun addPreferredAudioLanguage(languageCode: String): Builder {
            // Only the length is checked: "en" and "eng" pass, "e" and "english" throw, and any
            // two- or three-letter string is accepted.
            if (languageCode.length != 2 && languageCode.length != 3) {
                throw IllegalStateException("Please pass valid ISO 639-1 (or) ISO 639-2 Language code")
            }
            // Calls append in order and duplicates are kept.
            preferredAudioVariants.add(
                TrackVariantInfo.audioBuilder().languageCode(languageCode).build()
            )
            return this
        }

        /**
         * Adds a preferred text (or) caption language. The code must be an ISO 639-1 or
         * ISO 639-2 language code.
         */
        fun addPreferredTextLanguage(languageCode: String): Builder {
            if (languageCode.length != 2 && languageCode.length != 3) {
                throw IllegalStateException("Please pass valid ISO 639-1 (or) ISO 639-2 Language code")
            }
            preferredTextVariants.add(
                TrackVariantInfo.textBuilder().languageCode(languageCode).build()
            )
            return this
        }

        /**
         * Property to define an optional metadata. Metadata is
         * defaulted to empty string.
         */
        fun metadata(metadata: String): Builder {
            this.metadata = metadata
            return this
        }

        /**
         * Unique identifier for the Media. Defaults to the media URL when blank.
         */
        fun id(id: String): Builder {
            downloadID = id
            return this
        }

        /**
         * Builds the [DownloadRequest] instance.
         */
        fun build(): DownloadRequest {
            // Whitespace-only URLs count as blank and are rejected.
            if (mediaURL.isBlank()) {
                throw IllegalStateException(
                    "MediaURL cannot be empty "
                )
            }
            // With DRMScheme.NONE a null or blank license URL is allowed; any other scheme rejects
            // null, "" and whitespace.
            if (drmScheme != DRMScheme.NONE && drmLicenseURL.isNullOrBlank()) {
                throw IllegalStateException("License URL is required for a Protected Content")
            }
            // A null license URL is stored as "", so a built request never holds null there. The
            // lists become new arrays, so later builder calls do not change this request.
            return DownloadRequest(
                mediaURL,
                mediaType,
                drmLicenseURL.orEmpty(),
                drmScheme,
                DownloadStreamPreference(
                    preferredVideoVariant = preferredVideoVariantBuilder.build(),
                    preferredAudioVariants = preferredAudioVariants.toTypedArray(),
                    preferredTextVariants = preferredTextVariants.toTypedArray()
                ),
                metadata,
                downloadID.ifBlank { mediaURL },
                expiration,
                playbackExpiryDuration
            )
        }
    }
}
