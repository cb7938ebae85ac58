/*
 * Sends a "Skip_Intro" event for the given content, adding network type and bandwidth read from
 * the context and both language settings.
 */
package tv.garrorel.app.presentation.utils.clevertap

// Entries with null values are left out of the pushed event.
suspend fun ClevertapManager.pushSkipIntroEvent(
    contentID: String?,
    contentTitle: String?,
    showName: String?,
) {
    // If showName is null, six of seven properties are sent; the cast narrows the values to Any.
    val eventProps =
        mapOf(
            "contentId" to contentID,
            "contentTitle" to contentTitle,
            "showName" to showName,
            "networkType" to getNetworkType(context),
            "bitrate" to getBandwidthKbps(context),
            "contentLanguage" to getContentLanguageUseCase.execute(),
            "displayLanguage" to getDisplayLanguageUseCase.execute(),
        ).filterValues { it != null } as Map<String, Any>

    cleverTapDefaultInstance?.pushEvent("Skip_Intro", eventProps)
}
