package com.ixletor.vstb7.player.info.playback

/**
 * FrameType
 *
 * Frame type available for metadata extraction
 */
enum class FrameType(val value: String) {
    /**
     * Frame type text
     */
    META_TAG_TEXT_TYPE("TEXT"),

    /**
     * Frame type for user defined text
     */
    META_TAG_USER_DEFINED_TEXT_TYPE("TXXX"),

    /**
     * Frame type for title
     */
    META_TAG_TITLE_TYPE("TIT2"),

    /**
     * Frame type for album
     */
    META_TAG_ALBUM_TYPE("TALB"),

    /**
     * Frame type for artist
     */
    META_TAG_ARTIST_TYPE("TOPE"),

    /**
     * Frame type for date
     */
    META_TAG_DATE_TYPE("TDAT"),

    /**
     * Frame type for session info
     */
    META_TAG_SESSION_INFO_TYPE("SESSION_INFO"),

    /**
     * Frame type for track number
     */
    META_TAG_TRACK_NUM_TYPE("TRCK"),

    /**
     * Frame type for year
     */
    META_TAG_YEAR_TYPE("TYER"),

    /**
     * Frame type for lyric
     */
    META_TAG_LYRIC_TYPE("SYLT"),

    /**
     * Frame type for comments
     */
    META_TAG_COMMENTS_TYPE("COMM"),

    /**
     * Frame type for private
     */
    META_TAG_PRIVATE_FRAME_TYPE("PRIV"),

    /**
     * Frame type for picture
     */
    META_TAG_PICTURE_TYPE("APIC"),

    /**
     * Frame type for GEOB
     */
    META_TAG_GEOB_TYPE("GEOB"),

    /**
     * Frame type for binary
     */
    META_TAG_BINARY_TYPE("BINARY"),

    /**
     * Frame type for emsg
     */
    META_TAG_EMSG_TYPE("EMSG"),

    /**
     * Frame type for URL links
     */
    META_TAG_URL_LINK_TYPE("WXXX"),

    /**
     * Frame type for Chapters
     */
    META_TAG_CHAPTER_TYPE("CHAP"),

    /**
     * Frame type for Chapter table of contents
     */
    META_TAG_CHAPTER_TOC_TYPE("CTOC");
}
