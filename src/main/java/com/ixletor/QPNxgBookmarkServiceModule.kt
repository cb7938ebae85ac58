/*
 * Exposes a bookmark backend to React Native JavaScript as a promise-based native module.
 * initializeBookmarkService must run first. It builds the service from the shared
 * PlatformAuthorizer instance and an endpoint read from the config map, then stores it in
 * bookmarkService. Every other method reads that field. If the field is null, the promise is
 * rejected at once. Otherwise the call runs in a coroutine on this module's scope, and its Result
 * becomes either a resolved JS value or a rejection with code "-1" and an error object built by
 * toErrorJS.
 */
package com.ixletor

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.bookmarks.BookmarksFactory
import com.ixletor.vstb7.bookmarks.BookmarksService
import com.ixletor.vstb7.platform.PlatformAuthorizer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class QPNxgBookmarkServiceModule (private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    companion object {
        /**
         * JavaScript looks the module up under this name, and every log line here uses it as its
         * tag.
         */
        private const val MODULE_NAME = "QPNxgBookmarkService"
    }

    override fun getName() = MODULE_NAME

    /**
     * The Default dispatcher keeps the bookmark calls off the calling thread. SupervisorJob means
     * one failing launch does not cancel the scope, so later calls still run.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * This stays null until initializeBookmarkService succeeds. A later successful initialization
     * replaces the stored instance.
     */
    private var bookmarkService: BookmarksService? = null

    @ReactMethod
    fun initializeBookmarkService(config: ReadableMap, promise: Promise) {
        Log.i(MODULE_NAME,"initializeBookmarkService")
        try {
            // getInstance can yield null. The elvis throw turns that case into the
            // RuntimeException path below, so the promise is rejected instead of holding a null
            // authorizer.
            val platformAuthorizer = PlatformAuthorizer.getInstance() ?: throw IllegalArgumentException("PlatformAuthorizer not configured yet")
            val bookmarkServiceConfig = bookmarksServiceConfigFrom(config)
            // The field is assigned only after the authorizer and config lookups have both
            // succeeded. A failure in either one leaves the previous bookmarkService, or null, in
            // place.
            bookmarkService = BookmarksFactory.createBookmarksService(bookmarkServiceConfig.bookmarkServiceEndpoint, platformAuthorizer)
            promise.resolve(null)

        } catch (e: RuntimeException) {
            // Any RuntimeException from the steps above lands here, including one raised while
            // reading the config map, and the promise is rejected with that exception.
            promise.reject(e)
            return
        }
    }

    /**
     * Get bookmarks based on the BookmarkServiceParams
     * @param bookmarkParamsMap - Object with the params
     * @return promise with list of Bookmarks
     * **/
    @ReactMethod
    fun getBookmarks(bookmarkParamsMap: ReadableMap,  promise: Promise){
        Log.v(MODULE_NAME,"getBookmarks")
        bookmarkService?.let {
            // The params are parsed on the calling thread before the launch, so an exception from
            // bookmarkServiceParamsFrom propagates out of this method rather than failing inside
            // the coroutine.
            val params = bookmarkServiceParamsFrom(bookmarkParamsMap)
            coroutineScope.launch {
                Log.v(MODULE_NAME,"launched - bookmarkService")
                // sortBy and sortOrder are mapped to the service's enum types by helper
                // conversions. The page number and page size pass through unchanged.
                when (val result = it.getBookmarks(params.pageNumber, params.pageSize, params.sortBy.toSortByType(), params.sortOrder.toSortOrderType())) {
                    is Result.Success -> {
                        Log.v(MODULE_NAME,"success_result = " + result.value)
                        // The list is converted by toBookmarkRecordListJS before crossing back to
                        // JavaScript.
                        promise.resolve(result.value.toBookmarkRecordListJS())
                    }
                    is Result.Failure -> {
                        Log.v(MODULE_NAME,"failure_result = " + result.value)
                        // Every failure in this module uses code "-1". Callers must read the error
                        // object for the detail.
                        promise.reject("-1",result.value.toErrorJS())
                    }
                }
            }
        } ?: kotlin.run {
            // This rejects synchronously without launching a coroutine, so the call returns
            // immediately when the service has not been initialized.
            promise.reject(IllegalStateException("BookmarkService is not configured"))
        }
    }

    @ReactMethod
    fun getBookmarkCount(promise: Promise) {
        Log.v(MODULE_NAME,"getBookmark")
        bookmarkService?.let {
            coroutineScope.launch {
                Log.v(MODULE_NAME,"launched - bookmarkService")
                when (val result = it.getBookmarksCount()) {
                    is Result.Success -> {
                        Log.v(MODULE_NAME,"success_result = " + result.value)
                        promise.resolve(result.value.count)
                    }
                    is Result.Failure -> {
                        Log.v(MODULE_NAME,"failure_result = " + result.value)
                        promise.reject("-1",result.value.toErrorJS())
                    }
                }
            }
        } ?: kotlin.run {
            promise.reject(IllegalStateException("BookmarkService is not configured"))
        }
    }

    @ReactMethod
    fun getBookmark(contentID: String, promise: Promise) {
        Log.v(MODULE_NAME,"getBookmark")
        bookmarkService?.let {
            coroutineScope.launch {
                Log.v(MODULE_NAME,"launched - bookmarkService")
                when (val result = it.getBookmark(contentID)) {
                    is Result.Success -> {
                        Log.v(MODULE_NAME,"success_result = " + result.value)
                        // A single record is converted by toBookmarkRecordJS.
                        promise.resolve(result.value.toBookmarkRecordJS())
                    }
                    is Result.Failure -> {
                        Log.v(MODULE_NAME,"failure_result = " + result.value)
                        promise.reject("-1",result.value.toErrorJS())
                    }
                }
            }
        } ?: kotlin.run {
            promise.reject(IllegalStateException("BookmarkService is not configured"))
        }
    }

    /**
     * @warning We do no recommend using this API directly. Use BookmarkManager to manage the bookmarks
     * **/
    @ReactMethod
    fun putBookmark(contentID: String, offset: Double, seasonId: String? = null, episodeId: String? = null, promise: Promise) {
        Log.v(MODULE_NAME,"putBookmark")
        Log.w(MODULE_NAME,"We do no recommend using this API directly. Use BookmarkManager to manage the bookmarks.")
        bookmarkService?.let {
            coroutineScope.launch {
                Log.v(MODULE_NAME,"launched - bookmarkService")
                // JavaScript numbers arrive as Double, and toLong drops any fraction, so an offset
                // of 12.9 is stored as 12. seasonId and episodeId are forwarded even when null.
                // The four trailing nulls leave the remaining optional arguments unset.
                when (val result = it.putBookmark(
                    contentID,
                    offset.toLong(),
                    seasonId,
                    episodeId,
                    null,
                    null,
                    null,
                    null
                )) {
                    is Result.Success -> {
                        Log.v(MODULE_NAME,"success_result = " + result.value)
                        // The promise resolves with null, and the success value is only logged.
                        promise.resolve(null)
                    }
                    is Result.Failure -> {
                        Log.v(MODULE_NAME,"failure_result = " + result.value)
                        promise.reject("-1",result.value.toErrorJS())
                    }
                }
            }
        } ?: kotlin.run {
            promise.reject(IllegalStateException("BookmarkService is not configured"))
        }
    }

    /**
     * @warning We do no recommend using this API directly. Use BookmarkManager to manage the bookmarks
     * **/
    @ReactMethod
    fun deleteBookmark(contentID: String, promise: Promise) {
        Log.v(MODULE_NAME,"deleteBookmark")
        Log.w(MODULE_NAME,"We do no recommend using this API directly. Use BookmarkManager to manage the bookmarks.")
        bookmarkService?.let {
            coroutineScope.launch {
                Log.v(MODULE_NAME,"launched - bookmarkService")
                // The two trailing nulls leave the optional arguments of deleteBookmark unset.
                when (val result = it.deleteBookmark(contentID, null, null)) {
                    is Result.Success -> {
                        Log.v(MODULE_NAME,"success_result = " + result.value)
                        // As with putBookmark, the caller receives null on success.
                        promise.resolve(null)
                    }
                    is Result.Failure -> {
                        Log.v(MODULE_NAME,"failure_result = " + result.value)
                        promise.reject("-1",result.value.toErrorJS())
                    }
                }
            }
        } ?: kotlin.run {
            promise.reject(IllegalStateException("BookmarkService is not configured"))
        }
    }
}
