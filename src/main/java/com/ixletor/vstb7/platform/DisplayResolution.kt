package com.ixletor.vstb7.platform

import com.squareup.moshi.Json

/**
 * Device display resolution.
 *
 * The highest resolution supported by the video hardware, expressed as a general video resolution class.
 *
 * @see DisplayResolution.HD
 * @see DisplayResolution.FHD
 * @see DisplayResolution.TWO_K
 * @see DisplayResolution.QHD
 * @see DisplayResolution.FOUR_K
 * @see DisplayResolution.EIGHT_K
 */
public enum class DisplayResolution : VideoResolutionFormats {

    /**
     * 720 HD
     */
    @Json(name = "HD")
    HD {

        /**
         * Pixel width & height representation of this format.
         */
        public override val pixels: DisplayPixelSize
            get() = DisplayPixelSize(1280, 720)
    },

    /**
     * 1080 Full-HD
     */
    @Json(name = "FHD")
    FHD {

        /**
         * Pixel width & height representation of this format.
         */
        public override val pixels: DisplayPixelSize
            get() = DisplayPixelSize(1920, 1080)
    },

    /**
     * 2K
     */
    @Json(name = "2K")
    TWO_K {

        /**
         * Pixel width & height representation of this format.
         */
        public override val pixels: DisplayPixelSize
            get() = DisplayPixelSize(2048, 1080)
    },

    /**
     * QHD - Quad-HD
     */
    @Json(name = "QHD")
    QHD {

        /**
         * Pixel width & height representation of this format.
         */
        public override val pixels: DisplayPixelSize
            get() = DisplayPixelSize(2560, 1440)
    },

    /**
     * 4K
     */
    @Json(name = "4K")
    FOUR_K {

        /**
         * Pixel width & height representation of this format.
         */
        public override val pixels: DisplayPixelSize
            get() = DisplayPixelSize(3840, 2160)
    },

    /**
     * 8K
     */
    @Json(name = "8K")
    EIGHT_K {

        /**
         * Pixel width & height representation of this format.
         */
        public override val pixels: DisplayPixelSize
            get() = DisplayPixelSize(7680, 4320)
    }

}
