package tv.garrorel.app.data.repository

import tv.garrorel.app.data.local.config.IAuthToken
import tv.garrorel.app.data.maper.Mapper
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.ServiceApi
import tv.garrorel.app.network.model.Cd
import tv.garrorel.app.network.model.EvergenProductRequest
import tv.garrorel.app.network.model.EvergenProductsResponse
import tv.garrorel.app.network.model.FavoriteAddDeleteResponse
import tv.garrorel.app.network.model.FavoriteAddRequest
import tv.garrorel.app.network.model.FavoriteListResponse
import tv.garrorel.app.network.model.FavoriteResponse
import tv.garrorel.app.network.model.MyLogNew
import tv.garrorel.app.network.model.MyLogObject

/**
 * Only the search results are mapped to domain models. Favorites, products and logging return the
 * network types as they are.
 */
class RepositoryImpl(
    private val serviceApi: ServiceApi,
    private val iAuthToken: IAuthToken,
    private val contentDescriptionToResourceModelMapper: Mapper<Cd,ResourceDomainModel>
) : Repository{




    /**
     * Every favorite call sends both the Bearer header and the Evergen token. Each call reads both
     * again, so a refreshed token is picked up on the next request.
     */
    override suspend fun getFavoriteListItem(
        url: String,
        pageNumber: Int,
        pageSize: Int,
        client: String
    ): FavoriteListResponse {
        // A null OAuth data or access token is not caught here: the template writes it as the text
        // "null", so the request carries "Bearer null".
        val authorization = "Bearer ${iAuthToken.getOAuthData()?.accessToken}"
        val evergenXAccessToken: String = getEvergenXAccessToken().toString()
        return serviceApi.getFavoriteListItem(url,authorization,evergenXAccessToken,pageNumber,pageSize,client)
    }

    override suspend fun getFavoriteItem(url: String, client: String): FavoriteResponse {
        val authorization = "Bearer ${iAuthToken.getOAuthData()?.accessToken}"
        val evergenXAccessToken = getEvergenXAccessToken().toString()
        return serviceApi.getFavoriteItem(url, authorization,evergenXAccessToken,client)
    }

    override suspend fun addFavoriteItem(
        url: String,
        favoriteAddRequest: FavoriteAddRequest,
        client: String

    ): FavoriteAddDeleteResponse {

        val authorization = "Bearer ${iAuthToken.getOAuthData()?.accessToken}"
        val evergenXAccessToken = getEvergenXAccessToken().toString()
        return serviceApi.addFavoriteItem(
            url,authorization,evergenXAccessToken,favoriteAddRequest,client
        )
    }

    override suspend fun deleteFavoriteItem(
        url: String,
        client: String
    ): FavoriteAddDeleteResponse {
        val authorization = "Bearer ${iAuthToken.getOAuthData()?.accessToken}"
        val evergenXAccessToken = getEvergenXAccessToken().toString()
        return serviceApi.deleteFavoriteItem(url,authorization,evergenXAccessToken,client)
    }

    /**
     * Errors from the logging call are not caught here and reach the caller.
     */
    override suspend fun loger(json: List<MyLogObject>) {
        serviceApi.loger(json)
    }

    override suspend fun logerNew(json: MyLogNew) {
        serviceApi.logerNew(json)

    }

    override suspend fun evergenGetProducts(
        url: String,
        evergenProductRequest: EvergenProductRequest
    ): List<EvergenProductsResponse.GetProductsResponseMessage.ProductsResponseMessage>? =
        serviceApi.evergenGetProducts(url, evergenProductRequest).getProductsResponseMessage?.productsResponseMessage

    override suspend fun getSearchItem(
        url: String,
        term: String,
        mode: String,
        st: String,
        pageNumber: Int,
        pageSize: Int,
        reg: String,
        acl: String,
        dt: String,
        client: String
    ): List<ResourceDomainModel?> {
        val response = serviceApi.getSearchItem(
            url,
            term,
            mode,
            st,
            pageNumber,
            pageSize,
            reg,
            acl,
            dt,
            client)
        // Null entries stay in the list as null
        return response.data?.map {
            it?.let { cd -> contentDescriptionToResourceModelMapper.map(cd) }
        } ?: emptyList()

    }


    override suspend fun getPaginatedSearch(
        url: String,
        term: String,
        mode: String,
        st: String,
        pageNumber: Int,
        pageSize: Int,
        reg: String,
        acl: String,
        dt: String,
        client: String
    ): Pair<Int?, List<ResourceDomainModel>> {
        val response = serviceApi.getSearchItem(url, term, mode, st, pageNumber, pageSize, reg, acl, dt, client)
        val count = response.header?.count
        // Null entries are dropped before mapping, so the list can be shorter than pageSize while
        // count still comes from the header. Count stays null when the header or its count is
        // missing.
        val list = response.data?.filterNotNull()?.map { contentDescriptionToResourceModelMapper.map(it) } ?: emptyList()
        return count to list
    }


    override suspend fun getSearchRecommendedItems(
        url: String,
        reg: String,
        acl: String,
        dt: String,
        client: String
    ): List<ResourceDomainModel?> {
        val response = serviceApi.getSearchRecommendedItems(url,
            reg,
            acl,
            dt,
            client)
        // Null entries stay in the list as null
        return response.data?.map {
            it?.let { cd -> contentDescriptionToResourceModelMapper.map(cd) }
        } ?: emptyList()
    }

}
