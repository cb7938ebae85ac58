/*
 * Pushes a View_Plans event with a fixed source and the current content and display languages;
 * nothing is sent while the SDK instance is null.
 */
package tv.garrorel.app.presentation.utils.clevertap

internal suspend fun ClevertapManager.sendViewPlansEvent() {
    val contentLanguage = getContentLanguageUseCase.execute()
    val displayLanguage = getDisplayLanguageUseCase.execute()

    val eventProperties = mapOf(
        "source" to "",
        "contentLanguage" to contentLanguage,
        "displayLanguage" to displayLanguage
    )

    cleverTapDefaultInstance?.pushEvent(
        "View_Plans",
        eventProperties
    )
}
