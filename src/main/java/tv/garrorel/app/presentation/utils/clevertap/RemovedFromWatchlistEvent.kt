/*
 * Sends a Removed_From_Watchlist event describing the removed title, its episode and season, cast
 * and position in the list. It adds the content and display languages fetched from the manager at
 * call time.
 */
package tv.garrorel.app.presentation.utils.clevertap

internal class RemovedFromWatchlistEvent(
    private val contentID: String?,
    private val episodeNumber: Int?,
    private val contentTitle: String?,
    private val contentType: String?,
    private val contentGenre: String?,
    private val isFree: Boolean?,
    private val actorName: String?,
    private val seasonNumber: Int?,
    private val directorName: String?,
    private val contentDuration: Int,
    private val showName: String?,
    private val itemPosition: Int?,
    private val episodeName: String?,
    private val removeAll: Boolean?,
    private val manager: ClevertapManager
) {

    /**
     * If the manager's CleverTap instance is null, the languages are still fetched, but the event
     * is dropped without error.
     */
    suspend operator fun invoke() = with(manager) {
        val contentLanguage = getContentLanguageUseCase.execute()
        val displayLanguage = getDisplayLanguageUseCase.execute()
        // For example, removeAll true with a null contentID sends a removeAll key but no contentID
        // key.
        val params = mutableMapOf(
            "contentID" to contentID,
            "episodeNumber" to episodeNumber,
            "contentTitle" to contentTitle,
            "contentType" to contentType,
            "contentGenre" to contentGenre,
            "isFree" to isFree,
            "actorName" to actorName,
            "seasonNumber" to seasonNumber,
            "directorName" to directorName,
            "contentDuration" to contentDuration,
            "showName" to showName,
            "itemPosition" to itemPosition,
            "episodeName" to episodeName,
            "removeAll" to removeAll,
            "contentLanguage" to contentLanguage,
            "displayLanguage" to displayLanguage,
        )
        // Properties without a value are left out of the event
        cleverTapDefaultInstance?.pushEvent("Removed_From_Watchlist", params.filterValues { it != null })
    }
}
