/*
 * Builds a product request from saved system configuration values, the current region and the
 * content language, sends it through the repository and reports the outcome as a flow. The
 * configuration reads, Base64 JSON decoding, access token fetch and request assembly all run
 * before the first emission, so an exception there escapes the flow instead of becoming an Error
 * result. After that, collectors see LoadingState followed by exactly one Success or Error, all
 * running on the IO dispatcher.
 */
package tv.garrorel.app.domain.usecase

import com.google.android.gms.common.util.Base64Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.EvergenProductRequest
import tv.garrorel.app.network.model.EvergenProductsResponse
import tv.garrorel.app.presentation.utils.QPUtils

class GetProductsUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val getContentLanguageUseCase: GetContentLanguageUseCase,
    val getRegionUseCase: GetRegionUseCase
) : GetProductsUseCase{


    override fun execute(): Flow<NetworkResult<List<EvergenProductsResponse.GetProductsResponseMessage.ProductsResponseMessage>>>  = flow {
        val url = getSavedSystemConfigurationParamUseCase.execute("UmsURL")
        val umsApiUser = getSavedSystemConfigurationParamUseCase.execute("umsApiUser")
        val evergreenBU = getSavedSystemConfigurationParamUseCase.execute("evBUChannelList")
        // The channel list is stored as URL-safe Base64 encoded JSON
        val decodedBytes = Base64Utils.decodeUrlSafe(evergreenBU)
        val decodedString = String(decodedBytes)

        val listType = object : TypeToken<List<LanguageItem>>() {}.type
        // Gson parses the decoded text as a list of LanguageItem; the TypeToken keeps the generic
        // element type that a plain class literal would lose.
        val languageList: List<LanguageItem> = Gson().fromJson(decodedString, listType)
        // First entry whose group matches the region wins; with no match, channelPartnerID is sent as null.
        val channelGroupName = languageList.find { it.group == getRegionUseCase.execute() }
        val accessToken = repository.getEvergenAccessToken()
        val request = EvergenProductRequest(
            getProductsRequestMessage = EvergenProductRequest.GetProductsRequestMessage(
                accessToken = accessToken,
                apiPassword = "YOUR_CLIENT_CODE",
                apiUser = umsApiUser,
                channelPartnerID = channelGroupName?.evChannelName,
                dmaID = "001",
                offerType = QPUtils.getFullLangCode(getContentLanguageUseCase.execute()),
                returnAppChannels = "T",
                returnAttributes = "T",
                returnLocaleDisplayName = "T",
                returnPromotions = "T",
                salesChannel = "Android"
            )
        )
        emit(NetworkResult.LoadingState)
        runCatching {
            // The endpoint is the saved URL with "getProducts" appended directly, so the stored
            // value needs its own trailing separator.
            repository.evergenGetProducts(
                "${url}getProducts",
                request
            )
        }.onSuccess {
            // A null response becomes an empty list, so Success never carries null.
            emit(NetworkResult.Success(it.orEmpty()))
        }.onFailure {
            // Exceptions without a message fall back to a fixed text.
            emit(NetworkResult.Error(it.message ?: "Something went wrong"))
        }

    }.flowOn(coroutineDispatcherIO)

}
