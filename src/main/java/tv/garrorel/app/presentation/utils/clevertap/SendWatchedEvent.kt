/*
 * Builds and pushes the Watched event: the playback values from onWatched plus the current network
 * type and the content and display languages. Everything goes through the default CleverTap
 * instance, and nothing is sent when that instance is null. The function runs on
 * coroutineDispatcher because doWatched calls it inside the launched coroutine.
 */
package tv.garrorel.app.presentation.utils.clevertap

internal suspend fun ClevertapManager.sendWatchedEvent(
    source: String?,
    contentType: String?,
    contentTitle: String?,
    bitrate: Int?,
    isFree: Boolean?,
    contentGenre: String?,
    timeToFirstByte: Long?,
    playbackType: String?,
    actorName: String?,
    watchedTime: Long?,
    seekStartTime: Long?,
    contentDuration: Long?,
    directorName: String?,
    seekEndTime: Long?,
    showName: String?,
    bufferTime: Long?,
    streamPercentage: Int?,
    seasonNumber: Int?,
    bufferCount: Int?,
    episodeNumber: Int?,
    ccEnabled: Boolean?,
    contentID: String?
) {
    // Languages are read when the event is built, after the launch, so they reflect the setting at
    // send time rather than at the moment onWatched was called.
    val contentLanguage = getContentLanguageUseCase.execute()
    val displayLanguage = getDisplayLanguageUseCase.execute()

    // Only properties that have a value are sent
    val eventProperties = mapOf(
        "source" to source,
        "networkType" to getNetworkType(context),
        "contentType" to contentType,
        "contentTitle" to contentTitle,
        "bitrate" to bitrate,
        "isFree" to isFree,
        "contentGenre" to contentGenre,
        "timeToFirstByte" to timeToFirstByte,
        "playbackType" to playbackType,
        "actorName" to actorName,
        "watchedTime" to watchedTime,
        "seekStartTime" to seekStartTime,
        "contentDuration" to contentDuration,
        "directorName" to directorName,
        "seekEndTime" to seekEndTime,
        "showName" to showName,
        "bufferTime" to bufferTime,
        "streamPercentage" to streamPercentage,
        "seasonNumber" to seasonNumber,
        "bufferCount" to bufferCount,
        "episodeNumber" to episodeNumber,
        "ccEnabled" to ccEnabled,
        "contentID" to contentID,
        "contentLanguage" to contentLanguage,
        "displayLanguage" to displayLanguage
    ).filterValues { it != null }

    // For example, when the device is offline getNetworkType returns null, so networkType is
    // filtered out and the event is pushed without that key rather than with a null value.
    cleverTapDefaultInstance?.pushEvent(
        "Watched",
        eventProperties
    )
}
