package com.ixletor.vstb7.player

/** Names used with playlist players. */
object MediaPlaylistPlayer {
    /** Marks an Int that holds a playlist transition cause: 100 repeat, 101 auto, 102 seek, 103 playlist changed. */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
    annotation class TransitionType
}
