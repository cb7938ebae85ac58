/*
 * Describes one audio, video or text track variant, and adds a readable toString, two shared
 * sentinel values and a chained builder. The companion helpers return a Builder with the type
 * preset. Unset builder fields default to empty strings and -1, exactly as in NONE, so a bare
 * Builder().build() equals NONE under data-class equality.
 */
package com.ixletor.vstb7.player.model

data class TrackVariantInfo(
    val id: String,
    val type: Type,
    val languageCode:String,
    val mimeType: String,
    val bitRate: Int,
    val channelCount: Int,
    val codecs: String,
    val sampleRate: Int,
    val width: Int,
    val height: Int,
    val iso3LanguageCode: String

) {
    enum class Type {
        VIDEO,
        AUDIO,
        TEXT,
        UNKNOWN
    }

    /**
     * Lists every field; string fields other than iso3LanguageCode appear in single quotes.
     */
    override fun toString(): String {
        return "TrackVariantInfo(id='$id', type=$type, languageCode='$languageCode', mimeType='$mimeType'" +
            ", bitRate=$bitRate, channelCount=$channelCount, codecs='$codecs', sampleRate=$sampleRate" +
            ", width=$width, height=$height, iso3LanguageCode=$iso3LanguageCode)"
    }

    companion object {
        @JvmStatic
        val UNKNOWN = TrackVariantInfo("UNKNOWN", Type.UNKNOWN
            ,"UNKNOWN", "UNKNOWN", -1
            , -1, "UNKNOWN", -1, -1
            , -1,"UNKNOWN")

        @JvmStatic
        val NONE = TrackVariantInfo("", Type.UNKNOWN
            ,"", "", -1, -1
            ,"", -1, -1, -1,"")

        /**
         * Each helper call returns a new Builder, so builders are never shared between callers.
         */
        fun audioBuilder() = Builder().apply {
            type(Type.AUDIO)
        }

        fun videoBuilder() = Builder().apply {
            type(Type.VIDEO)
        }

        fun textBuilder() = Builder().apply {
            type(Type.TEXT)
        }
    }

    /**
     * Every setter returns the same builder for chaining and does no validation. build can be
     * called again after further changes, and each call yields a new instance.
     */
    class Builder {
        private var type: Type = Type.UNKNOWN
        private var languageCode = ""
        private var mimeType = ""
        private var id: String = ""
        private var bitRate = -1
        private var channelCount = -1
        private var codecs = ""
        private var sampleRate = -1
        private var width = -1
        private var height = -1
        private var iso3LanguageCode = ""

        fun type(type: Type) = apply {
            this.type = type
        }

        fun languageCode(languageCode: String) = apply {
            this.languageCode = languageCode
        }

        fun mimeType(mimeType: String) = apply {
            this.mimeType = mimeType
        }

        fun id(id: String) = apply { this.id = id }

        fun bitRate(value: Int) = apply {
            this.bitRate = value
        }

        fun channelCount(value: Int) = apply {
            this.channelCount = value
        }

        fun codecs(value: String) = apply {
            this.codecs = value
        }

        fun sampleRate(value: Int) = apply {
            this.sampleRate = value
        }

        fun width(width: Int) = apply {
            this.width = width
        }

        fun height(height: Int) = apply {
            this.height = height
        }

        fun iso3LanguageCode(iso3LanguageCode: String) = apply {
            this.iso3LanguageCode = iso3LanguageCode
        }

        fun build() = TrackVariantInfo(
            id, type, languageCode, mimeType
            , bitRate, channelCount, codecs
            , sampleRate, width, height,iso3LanguageCode
        )
    }
}
