/*
 * Sends a "Skip_Song" event for the given content and song timing, with network type and bitrate
 * supplied by the caller rather than read from the device.
 */
package tv.garrorel.app.presentation.utils.clevertap

suspend fun ClevertapManager.pushSkipSongEvent(
    contentID: String?,
    contentTitle: String?,
    showName: String?,
    networkType: String?,
    bitrate: Int,
    songStartTime: Long,
    songLength: Int,
) {
    // Null arguments stay in the map as null values; nothing is filtered out.
    val eventProps =
        mapOf(
            "contentID" to contentID,
            "contentTitle" to contentTitle,
            "showName" to showName,
            "networkType" to networkType,
            "bitrate" to bitrate,
            "songStartTime" to songStartTime,
            "songLength" to songLength,
            "contentLanguage" to getContentLanguageUseCase.execute(),
            "displayLanguage" to getDisplayLanguageUseCase.execute(),
        )

    cleverTapDefaultInstance?.pushEvent("Skip_Song", eventProps)
}
