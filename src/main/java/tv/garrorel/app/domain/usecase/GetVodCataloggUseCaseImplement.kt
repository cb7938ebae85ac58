/*
 * Requests the VOD catalog as a flow of NetworkResult values, run on the IO dispatcher. It first
 * collects the access-token flow. A false value yields a "Not logged In" error. A true value reads
 * saved configuration parameters and the region, builds the request body, emits a loading state
 * and then one success or error result from the repository call.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.HttpException
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.upi.VodCatalogRequest
import tv.garrorel.app.network.model.upi.VodCatalogResponse

class GetVodCataloggUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val getRegionUseCase: GetRegionUseCase,
    private val hasEvergenAccessTokenUseCase: HasEvergenAccessTokenUseCase,
                                         private val iSystemPreferences: ISystemPreferences,
) : GeVodCataloggUseCase {

    override fun execute(refreshAccountFromServer: Boolean): Flow<NetworkResult<VodCatalogResponse?>> {
        return flow {

            // Each Boolean the token flow emits starts its own pass, so two emissions produce two
            // loading-and-result sequences.
            hasEvergenAccessTokenUseCase.execute().collect {
                it.let {
                    if(it){
                        // The endpoint is the saved base value with the path appended by plain
                        // string concatenation, so the saved value needs its own trailing
                        // separator.
                        val urlBasePath = (getSavedSystemConfigurationParamUseCase.execute("UmsURL")) + "getVODCatalog"

                        val umsUser = getSavedSystemConfigurationParamUseCase.execute("umsApiUser")

                        val channelPartnerIdParent = getSavedSystemConfigurationParamUseCase.execute("channelPartnerIdParent")
                        val channelPartnerID = getSavedSystemConfigurationParamUseCase.execute("channelPartnerID")
                        val countryIso = getRegionUseCase.execute()
                        val umsPass = "UMS_PASSWORD_PLACEHOLDER"
                        // The body carries the credentials, the parent partner id and the region
                        // code, and both trailing flags are fixed to true.
                        val bodyRequest = VodCatalogRequest.VodCatalogRequestMessage(umsPass, umsUser, channelPartnerIdParent, countryIso, true,true)
                        val body = VodCatalogRequest(bodyRequest)

                        // Loading is emitted only after every configuration read has finished,
                        // just before the network call.
                        emit(NetworkResult.LoadingState)

                        // runCatching turns any exception from the repository into the onFailure
                        // branch, so request errors become emitted results rather than failing the
                        // flow.
                        runCatching {

                            repository.getVodCatalog(
                                urlBasePath,
                                body
                            )
                        }.onSuccess {
                            emit(NetworkResult.Success(it))
                        }.onFailure { throwable ->
                            // Failures that are not HTTP errors fall back to a generic error
                            try {
                                val httpException = throwable as HttpException
                                // Only 401 and 403 map to ErrorAPI, with the status code as text,
                                // for example "403"; other HTTP codes fall through to the
                                // exception message.
                                if((httpException.code() == 403) || (httpException.code() == 401)){
                                    emit(NetworkResult.ErrorAPI(httpException.code().toString(), "Invalid Session"))
                                }else{
                                    emit(NetworkResult.Error(throwable.message ?: "Something went wrong" ))
                                }
                            } catch (e: ClassCastException) {
                                emit(NetworkResult.Error(throwable.message ?: "Something went wrong" ))
                            }
                        }
                    }else{
                        emit(NetworkResult.Error("Not logged In" ))
                    }
                }
            }

        }.flowOn(coroutineDispatcherIO)
    }

}
