/*
 * Builds a cold flow that reads the saved geolocation URL, emits a loading state, calls the
 * repository's location lookup, and then emits either success or an error, all on the injected IO
 * dispatcher. On success the response's group value is stored in system preferences.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.GeoLocationResponse

class GetLocationUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val iSystemPreferences: ISystemPreferences
): GetLocationUseCase {

    override fun execute(): Flow<NetworkResult<GeoLocationResponse?>> {

        return flow {

            val geoLocationUrl = getSavedSystemConfigurationParamUseCase.execute("geoLocationURL").toString()

            emit(NetworkResult.LoadingState)

            runCatching {
                repository.geoLocation(geoLocationUrl, "pldt-plive-mobile", "device", "location", "lookup")
            }.onSuccess {
                // A null response is reported as an Error and leaves the stored location
                // untouched.
                if (it != null) {

                    // extract country code or default value if not available
                    val countryCode = it.data?.group ?: "ph"
                    // The preference is written before Success is emitted, so collectors reacting
                    // to Success can already read "user_location".
                    iSystemPreferences.putData("user_location", countryCode)

                    emit(NetworkResult.Success(it))
                } else {
                    emit(NetworkResult.Error("Geolocation response null"))
                }
            }.onFailure {
                // Exceptions from the repository call become an Error carrying their message, or a
                // generic text when the message is null.
                emit(NetworkResult.Error(it.message?: "Something went wrong"))
            }

        }.flowOn(coroutineDispatcherIO)
    }
}
