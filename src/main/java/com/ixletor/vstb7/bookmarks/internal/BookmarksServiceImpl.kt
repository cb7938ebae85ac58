package com.ixletor.vstb7.bookmarks.internal

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.bookmarks.BookmarksService
import com.ixletor.vstb7.bookmarks.internal.model.SortByType
import com.ixletor.vstb7.bookmarks.internal.model.SortOrderType
import com.ixletor.vstb7.bookmarks.model.BookmarksCount
import com.ixletor.vstb7.bookmarks.model.BookmarksPutRecord
import com.ixletor.vstb7.bookmarks.model.BookmarksRecord
import com.ixletor.vstb7.bookmarks.model.Mode
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.http.Call
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.platform.awaitPlatformResult
import com.ixletor.vstb7.platform.internal.AuthorizedHttpCall
import com.ixletor.vstb7.platform.model.MultiDataResponse
import com.ixletor.vstb7.platform.model.NoDataResponse
import com.ixletor.vstb7.platform.model.SingleDataResponse
import com.ixletor.vstb7.platform.resolveServiceMultiDataResult
import com.ixletor.vstb7.platform.resolveServiceNoDataResult
import com.ixletor.vstb7.platform.resolveServiceSingleDataResult
import com.squareup.moshi.Types

import java.lang.reflect.Type

/**
 * Implementation of the BookmarksService interface that handles bookmark operations.
 *
 * This class is responsible for all direct interactions with the bookmark API endpoints,
 * handling the HTTP requests and response processing.
 *
 * @property bookmarkEndPointURL The base URL for the bookmark API endpoints
 * @property platformAuthorizer The authorizer that manages authentication for API requests
 * @constructor Creates an instance with the specified endpoint URL and platform authorizer
 */
class BookmarksServiceImpl(
    private val bookmarkEndPointURL: String,
    private val platformAuthorizer: PlatformAuthorizer
) : BookmarksService {

    /**
     * Retrieves a list of bookmarks with optional pagination and sorting parameters.
     *
     * Makes a GET request to the bookmark/list endpoint with the provided parameters as query parameters.
     * Only positive page numbers and page sizes will be included in the request.
     *
     * @param pageNumber The page number to retrieve (positive values only)
     * @param pageSize The number of items per page (values smaller than or equal to 0 will be ignored)
     * @param sortBy The field to sort results by
     * @param sortOrder The sort direction (ascending or descending)
     * @return A Result containing either a list of bookmark records or an error
     */
    override suspend fun getBookmarks(
        pageNumber: Int,
        pageSize: Int,
        sortBy: SortByType,
        sortOrder: SortOrderType,
    ): Result<List<BookmarksRecord>, Error> {

        val queryParam = hashMapOf<String,String>()
        // Zero or negative values leave the parameter out entirely. For example, pageNumber 0 with
        // pageSize 20 sends only pageSize=20.
        if( pageNumber > 0 ) queryParam["pageNumber"] = pageNumber.toString()
        if( pageSize > 0 ) queryParam["pageSize"] = pageSize.toString()
        // order is sent as the enum constant's name in lowercase, while sort below uses the
        // constant's type property instead of its name.
        queryParam["order"] = sortOrder.name.lowercase()
        queryParam["sort"] = sortBy.type

        val endpoint = "user/bookmark/list"

        val httpClient = getBookmarkHttpClient()
        // Unit marks that this GET sends no request body.
        val requestType: Type = Unit::class.java
        // Generic type arguments are erased at runtime, so Moshi needs this explicit
        // MultiDataResponse<BookmarksRecord> type to decode the payload into BookmarksRecord
        // items.
        val responseType: Type =
            Types.newParameterizedType(MultiDataResponse::class.java, BookmarksRecord::class.java)
        // The same request and response types are given both to the wrapper and to callWith, and
        // the wrapper adds platformAuthorizer to the call.
        val call: Call<Unit, MultiDataResponse<BookmarksRecord>> = AuthorizedHttpCall(
            platformAuthorizer, httpClient, requestType, responseType,
            httpClient.callWith(requestType, responseType) {
                url(bookmarkEndPointURL)
                pathSegment(endpoint)
                queryParameters(queryParam)
                get()
            }
        )

        // This suspends until the call completes, then unwraps the multi-data envelope into the
        // List returned to the caller, or an Error.
        return call.awaitPlatformResult().resolveServiceMultiDataResult()
    }

    /**
     * Retrieves a bookmark with specific content ID
     *
     * @param contentId The content ID of this bookmark
     * @return A Result containing either a Bookmark record or an error
     */
    override suspend fun getBookmark(contentId: String): Result<BookmarksRecord, Error> {
        // A null contentId is interpolated as the text "null", so the request still goes out
        // instead of failing locally.
        val endpoint = "user/bookmark/lookup/$contentId"

        val httpClient = getBookmarkHttpClient()
        val requestType: Type = Unit::class.java
        val responseType: Type =
            Types.newParameterizedType(SingleDataResponse::class.java, BookmarksRecord::class.java)
        val call: Call<Unit, SingleDataResponse<BookmarksRecord>> = AuthorizedHttpCall(
            platformAuthorizer, httpClient, requestType, responseType,
            httpClient.callWith(requestType, responseType) {
                url(bookmarkEndPointURL)
                pathSegment(endpoint)
                get()
            }
        )

        return call.awaitPlatformResult().resolveServiceSingleDataResult()
    }

    /**
     * Retrieves all episode bookmarks for a series.
     *
     * Makes a GET request to the series/{seriesId}/episodes endpoint with the provided parameters as query parameters.
     * Only positive page numbers and page sizes will be included in the request.
     *
     * @param seriesIdentifier The unique identifier of the series containing the episodes
     * @param pageNumber The page number to retrieve (positive values only)
     * @param pageSize The number of items per page (Only positive values are included)
     * @param sortBy The field to sort results by
     * @param sortOrder The sort direction (ascending or descending)
     * @return A Result containing either a list of bookmark records for episodes in the series or an error
     */
    override suspend fun getSeriesBookmarks(
        seriesIdentifier: String,
        pageNumber: Int,
        pageSize: Int,
        sortBy: SortByType,
        sortOrder: SortOrderType
    ): Result<List<BookmarksRecord>, Error> {

        val queryParam = hashMapOf<String, String>()
        if (pageNumber > 0) queryParam["pageNumber"] = pageNumber.toString()
        if (pageSize > 0) queryParam["pageSize"] = pageSize.toString()
        queryParam["order"] = sortOrder.name.lowercase()
        queryParam["sort"] = sortBy.type

        // As with lookup, a null seriesIdentifier becomes the literal "null" path segment.
        val endpoint = "user/bookmark/series/${seriesIdentifier}/episodes"

        val httpClient = getBookmarkHttpClient()
        val requestType: Type = Unit::class.java
        val responseType: Type =
            Types.newParameterizedType(MultiDataResponse::class.java, BookmarksRecord::class.java)
        val call: Call<Unit, MultiDataResponse<BookmarksRecord>> = AuthorizedHttpCall(
            platformAuthorizer, httpClient, requestType, responseType,
            httpClient.callWith(requestType, responseType) {
                url(bookmarkEndPointURL)
                pathSegment(endpoint)
                queryParameters(queryParam)
                get()
            }
        )

        return call.awaitPlatformResult().resolveServiceMultiDataResult()
    }

    /**
     * Creates or updates a bookmark for a specific content item at a given position.
     *
     * Makes a PUT request to the create endpoint with the bookmark data in the request body.
     *
     * @param contentId Unique identifier for the content item to bookmark
     * @param offset Playback position where the bookmark should be created
     * @param seasonId Unique identifier for the season episode belongs to (optional)
     * @param episodeId Unique identifier for the specific episode (optional)
     * @param seasonNumber The season number for TV show episodes (optional)
     * @param episodeNumber The episode number within the season (optional)
     * @param musicId Unique identifier for music content (optional)
     * @param mode Mode value indicating the context of the bookmark
     * @return A Result containing either Unit (success) or an error
     */
    override suspend fun putBookmark(
        contentId: String,
        offset: Long,
        seasonId: String?,
        episodeId: String?,
        seasonNumber: Int?,
        episodeNumber: Int?,
        musicId: String?,
        mode: Mode?
    ): Result<Unit, Error> {

        val endpoint = "user/bookmark/create"
        // A null mode sends a null mode field, because only mode?.type is serialized.
        val putBookmarkRecord = BookmarksPutRecord(
            contentId = contentId,
            offset = offset,
            seasonId = seasonId,
            episodeId = episodeId,
            musicId = musicId,
            mode = mode?.type,
            seasonNumber = seasonNumber,
            episodeNumber = episodeNumber
        )
        // Only the PUT request sets an explicit accept header.
        val header = mapOf("accept" to "application/json")

        val httpClient = getBookmarkHttpClient()
        val requestType: Type = BookmarksPutRecord::class.java
        // NoDataResponse carries no payload, so a success resolves to Unit.
        val responseType: Type = NoDataResponse::class.java
        val call: Call<BookmarksPutRecord, NoDataResponse> = AuthorizedHttpCall(
            platformAuthorizer, httpClient, requestType, responseType,
            httpClient.callWith(requestType, responseType) {
                url(bookmarkEndPointURL)
                pathSegment(endpoint)
                put(putBookmarkRecord)
                headers(header)
            }
        )

        return call.awaitPlatformResult().resolveServiceNoDataResult()
    }

    /**
     * Deletes a bookmark for the specified content ID.
     *
     * Makes a DELETE request with the content ID as a path parameter, to the series episode
     * endpoint when an episode context is valid and to the delete endpoint otherwise.
     *
     * @param contentId ContentId of the content to remove from bookmarks
     * @param episodeId Unique identifier for the specific episode (optional)
     * @param mode The current playback [Mode] (optional)
     * @return A Result containing either Unit (success) or an error
     */
    override suspend fun deleteBookmark(
        contentId: String,
        episodeId: String?,
        mode: Mode?
    ): Result<Unit, Error> {

        // This record is sent as the DELETE body carrying both IDs, whichever path is chosen
        // below.
        val bookmarkRecord = BookmarksRecord(
            contentId = contentId, episodeId = episodeId
        )
        // The episode path is used only when episodeId is non-null and mode is Mode.EPISODE. Any
        // other mix falls back to the plain delete path, even if an episodeId was passed. For
        // example, episodeId "e1" with a null mode logs a warning and deletes via
        // delete/$contentId.
        val endpoint = if (isValidEpisodeContext(episodeId, mode)) {
            "user/bookmark/series/$contentId/episode/$episodeId"
        } else {
            "user/bookmark/delete/$contentId"
        }

        val httpClient = getBookmarkHttpClient()
        val requestType: Type = BookmarksRecord::class.java
        val responseType: Type = NoDataResponse::class.java
        val call: Call<BookmarksRecord, NoDataResponse> = AuthorizedHttpCall(
            platformAuthorizer, httpClient, requestType, responseType,
            httpClient.callWith(requestType, responseType) {
                url(bookmarkEndPointURL)
                pathSegment(endpoint)
                delete(bookmarkRecord)
            }
        )

        return call.awaitPlatformResult().resolveServiceNoDataResult()
    }

    /**
     * Retrieves the total count of bookmarks.
     *
     * Makes a GET request to the count endpoint to get the total number of bookmarks.
     *
     * @return A Result containing a BookmarksCount object if successful, or an error otherwise
     */
    override suspend fun getBookmarksCount(): Result<BookmarksCount, Error> {

        // No query parameters are sent; the count is requested as a plain GET.
        val endPoint = "user/bookmark/count"

        val httpClient = getBookmarkHttpClient()
        val requestType: Type = Unit::class.java
        val responseType: Type =
            Types.newParameterizedType(SingleDataResponse::class.java, BookmarksCount::class.java)
        val call: Call<Unit, SingleDataResponse<BookmarksCount>> = AuthorizedHttpCall(
            platformAuthorizer, httpClient, requestType, responseType,
            httpClient.callWith(requestType, responseType) {
                url(bookmarkEndPointURL)
                pathSegment(endPoint)
                get()
            }
        )

        return call.awaitPlatformResult().resolveServiceSingleDataResult()
    }

    /**
     * Validates whether an episode-related operation should be performed based on the
     * provided [episodeId] and [mode].
     *
     * ## Validation rules:
     * - If an [episodeId] is provided, the current [mode] must represent an episode context.
     *   Otherwise, the validation issue is logged and the method returns `false`.
     * - If no [episodeId] is provided but the [mode] indicates an episode context,
     *   a warning is logged and the method returns `false`.
     *
     * @param episodeId The ID of the episode being targeted, or `null` if not applicable.
     * @param mode The current playback [Mode], used to determine whether an episode context exists.
     * @return `true` if the episode context is valid for the given parameters; otherwise `false`.
     */
    private fun isValidEpisodeContext(episodeId: String?, mode: Mode?): Boolean {

        // This returns true only when both an episodeId and Mode.EPISODE are present. The two
        // mismatched cases log a warning and return false. When neither is present, it returns
        // false without logging.
        return if (episodeId != null) {
            val hasEpisodeContext = mode == Mode.EPISODE
            if (!hasEpisodeContext) {
                getLogger().warn { "Bookmark deletion includes episodeId, but playback mode is not set to 'episode'. Please verify integration." }
            }
            hasEpisodeContext
        } else if(mode==Mode.EPISODE) {
            getLogger().warn { "Bookmark deletion requested in 'episode' mode without a valid episodeId. Please check integration." }
            false
        }else{
            false
        }
    }
}
