package com.ixletor.vstb7.player

/** Marks an Int that holds one of the player's error codes. */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class ErrorCode
