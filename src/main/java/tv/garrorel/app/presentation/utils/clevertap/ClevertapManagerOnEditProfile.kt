/*
 * Reports an Edit_Profile event holding the loaded profile's fields and the current content and
 * display languages.
 */
package tv.garrorel.app.presentation.utils.clevertap

internal suspend fun ClevertapManager.pushEditProfileEvent() {
    // With no profile loaded it returns before either language lookup runs, so no event is sent.
    val profile = _profile.value ?: return
    val contentLanguage = getContentLanguageUseCase.execute()
    val displayLanguage = getDisplayLanguageUseCase.execute()
    val data = mapOf(
        "contentLanguage" to contentLanguage,
        "displayLanguage" to displayLanguage,
        "profileName" to (profile.userName ?: ""),
        "profileType" to profile.contactType,
        "viewingRestriction" to profile.ageGroup,
        "isPinSet" to profile.parentalControl
    )
    cleverTapDefaultInstance?.pushEvent("Edit_Profile", data)
}
