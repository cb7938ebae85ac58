/*
 * Talks to the favourites backend over HTTP and returns each reply as a `Result`. Every method
 * follows the same path: build a request on the shared `favouritesHttpClient`, wrap it with
 * `platformAuthorizer` in an `AuthorizedHttpCall`, suspend until it completes, then unwrap the
 * platform response envelope. Lookups send GET requests with a `Unit` request type. Create and
 * delete send a `FavouritesRequest` body and expect a `NoDataResponse`. The only state is the
 * endpoint URL and the authorizer passed to the constructor, so calls can run in any order.
 */
package com.ixletor.vstb7.favourites.internal

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.favourites.FavouritesService
import com.ixletor.vstb7.favourites.internal.model.FavouritesRequest
import com.ixletor.vstb7.favourites.internal.model.SortByType
import com.ixletor.vstb7.favourites.internal.model.SortOrderType
import com.ixletor.vstb7.favourites.model.FavouritesCount
import com.ixletor.vstb7.favourites.model.FavouritesRecord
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

internal class FavouritesServiceImpl(
    private val favouriteEndPointURL: String,
    private val platformAuthorizer: PlatformAuthorizer
) : FavouritesService {

    override suspend fun getFavourites(
        pageNumber: Int,
        pageSize: Int,
        sortBy: SortByType,
        sortOrder: SortOrderType
    ): Result<List<FavouritesRecord>, Error> {
        // Paging values of zero or below are left out of the query, so `pageNumber = 0` with
        // `pageSize = 20` sends only `pageSize=20` plus the two sort keys.
        val queryParams = hashMapOf<String, String>().apply {
            if (pageNumber > 0) put("pageNumber", pageNumber.toString())
            if (pageSize > 0) put("pageSize", pageSize.toString())
            put("sort", sortOrder.name)
            put("order", sortBy.type)
        }
        // Type erasure drops the generic element type, so the Moshi parameterized type
        // `MultiDataResponse<FavouritesRecord>` is built here to tell the decoder what the list
        // holds.
        val responseType = Types.newParameterizedType(MultiDataResponse::class.java, FavouritesRecord::class.java)
        // The client appears twice: once given to `AuthorizedHttpCall` and once used to build the
        // call it will run, with matching request and response types.
        val call: Call<Unit, MultiDataResponse<FavouritesRecord>> = AuthorizedHttpCall(
            platformAuthorizer,
            favouritesHttpClient,
            Unit::class.java,
            responseType,
            favouritesHttpClient.callWith(Unit::class.java, responseType) {
                // The path segment is appended to the configured base URL, giving the list
                // endpoint under `user/favorite`.
                url(favouriteEndPointURL)
                pathSegment("user/favorite/list")
                queryParameters(queryParams)
                get()
            }
        )
        // `awaitPlatformResult` suspends until the call finishes, and
        // `resolveServiceMultiDataResult` turns the envelope into either the record list or an
        // `Error`.
        return call.awaitPlatformResult().resolveServiceMultiDataResult()
    }

    override suspend fun getFavouritesCount(): Result<FavouritesCount, Error> {
        // The count comes back wrapped in a single-data envelope, so the response type is
        // `SingleDataResponse<FavouritesCount>`.
        val responseType = Types.newParameterizedType(SingleDataResponse::class.java, FavouritesCount::class.java)
        val call: Call<Unit, SingleDataResponse<FavouritesCount>> = AuthorizedHttpCall(
            platformAuthorizer,
            favouritesHttpClient,
            Unit::class.java,
            responseType,
            favouritesHttpClient.callWith(Unit::class.java, responseType) {
                url(favouriteEndPointURL)
                pathSegment("user/favorite/count")
                get()
            }
        )
        return call.awaitPlatformResult().resolveServiceSingleDataResult()
    }

    override suspend fun putFavourite(favouriteId: String): Result<Unit, Error> {
        // The id travels only in the PUT body here, unlike delete and lookup, which also put it in
        // the path.
        val request = FavouritesRequest(favouriteId)
        val call: Call<FavouritesRequest, NoDataResponse> = AuthorizedHttpCall(
            platformAuthorizer,
            favouritesHttpClient,
            FavouritesRequest::class.java,
            NoDataResponse::class.java,
            favouritesHttpClient.callWith(FavouritesRequest::class.java, NoDataResponse::class.java) {
                url(favouriteEndPointURL)
                pathSegment("user/favorite/create")
                put(request)
            }
        )
        return call.awaitPlatformResult().resolveServiceNoDataResult()
    }

    override suspend fun deleteFavourite(favouriteId: String): Result<Unit, Error> {
        val request = FavouritesRequest(favouriteId)
        // With `favouriteId = "abc"` the path becomes `user/favorite/delete/abc`, and the same id
        // is also sent in the DELETE body.
        val path = "user/favorite/delete/$favouriteId"
        val call: Call<FavouritesRequest, NoDataResponse> = AuthorizedHttpCall(
            platformAuthorizer,
            favouritesHttpClient,
            FavouritesRequest::class.java,
            NoDataResponse::class.java,
            favouritesHttpClient.callWith(FavouritesRequest::class.java, NoDataResponse::class.java) {
                url(favouriteEndPointURL)
                pathSegment(path)
                delete(request)
            }
        )
        return call.awaitPlatformResult().resolveServiceNoDataResult()
    }

    override suspend fun getFavourite(favouriteId: String): Result<FavouritesRecord, Error> {
        // The lookup id goes straight into the path, and the reply is decoded as a single
        // `FavouritesRecord` envelope.
        val path = "user/favorite/lookup/$favouriteId"
        val responseType = Types.newParameterizedType(SingleDataResponse::class.java, FavouritesRecord::class.java)
        val call: Call<Unit, SingleDataResponse<FavouritesRecord>> = AuthorizedHttpCall(
            platformAuthorizer,
            favouritesHttpClient,
            Unit::class.java,
            responseType,
            favouritesHttpClient.callWith(Unit::class.java, responseType) {
                url(favouriteEndPointURL)
                pathSegment(path)
                get()
            }
        )
        return call.awaitPlatformResult().resolveServiceSingleDataResult()
    }
}
