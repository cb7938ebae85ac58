/*
 * Sends one "Searched" event carrying the query, whether it matched, and the current content and
 * display languages.
 */
package tv.garrorel.app.presentation.utils.clevertap

suspend fun ClevertapManager.pushSearchedEvent(
    searchString: String?,
    isFound: Boolean,
) {
    val eventProps =
        mapOf(
            "searchString" to searchString,
            "isFound" to isFound,
            "contentLanguage" to getContentLanguageUseCase.execute(),
            "displayLanguage" to getDisplayLanguageUseCase.execute(),
        )
    // Nothing is pushed when no default instance exists.
    cleverTapDefaultInstance?.pushEvent("Searched", eventProps)
}
