package com.ixletor.vstb7.player

/**
 * Interface that defines the capability for a player to provide available language tracks
 * as well as select them.
 */
interface LanguageTrackSelector {

    /**
     * Method to retrieve the list of available audio languages.
     *
     * @return A [List] of [String]
     */
    fun getAvailableAudioLanguages(): List<String> = emptyList()

    /**
     * Method to retrieve the list of available subtitle languages.
     *
     * @return A [List] of [String]
     */
    fun getAvailableSubtitleLanguages(): List<String> = emptyList()

    /**
     * Method to select the given audio [languageCode].
     *
     * @param languageCode The language to be selected
     */
    fun setPreferredAudioLanguage(languageCode: String) {}

    /**
     * Method to select the given subtitle [languageCode]
     *
     * @param languageCode The language to be selected
     */
    fun setPreferredSubtitleLanguage(languageCode: String) {}
}
