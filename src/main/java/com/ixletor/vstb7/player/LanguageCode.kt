package com.ixletor.vstb7.player

/** Marks a String that holds a language code (e.g. "en", "hi"). */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class LanguageCode
