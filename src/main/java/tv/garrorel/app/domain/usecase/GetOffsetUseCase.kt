package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.BookmarkResponse

/*
* This interface is to fetch the bookmark data of an item
*
* */

interface GetOffsetUseCase {
    /**
     * Looks up the bookmark of the item with this id; the data may be null.
     */
    fun execute(id: String): Flow<NetworkResult<BookmarkResponse.Data?>>
}
