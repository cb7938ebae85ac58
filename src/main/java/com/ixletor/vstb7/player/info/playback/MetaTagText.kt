package com.ixletor.vstb7.player.info.playback

/**
 * Adds text content to MetaTag. encoding is non-null, so implementations must report UNKNOWN
 * rather than null when no listed encoding applies.
 */
interface MetaTagText : MetaTag {

    /**
     * Meta tag encoding type
     */
    val encoding: Encoding

    /**
     * Meta tag text
     */
    val text: String?

    /**
     * Meta tag text byte array
     */
    val textData: ByteArray?

    /**
     * Encoding type
     */
    enum class Encoding {

        /**
         * Unknown encoding type
         */
        UNKNOWN,

        /**
         * Encoding type for ISO/IEC 8859-1
         */
        ISO8859_1,

        /**
         * Encoding type for UTF-16
         */
        UTF16,

        /**
         * Encoding type for UTF-16 Big Endian
         */
        UTF16_BE,

        /**
         * Encoding type for UTF-8
         */
        UTF8,

        /**
         * Encoding type for ASCII
         */
        ASCII,

        /**
         * Encoding type for UNICODE
         */
        UNICODE
    }
}
