/*
 * Decides whether a movie's level is allowed for the current profile by collecting the Evergen
 * contact result and mapping each emission to a NetworkResult of Boolean. Error, API error and
 * loading states pass through unchanged. On success, the check uses the selected profile, or the
 * main contact when no profile id is stored, and compares it with the movie level. The comparison
 * ranks both strings by their position in a fixed ordered list, and the whole flow runs on the IO
 * dispatcher.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import tv.garrorel.app.domain.model.NetworkResult

class IsParentLevelGoodUseCaseImplement(
    private val coroutineDispatcherIO: CoroutineDispatcher,
    private val getEvergenContactUseCase: GetEvergenContactUseCase,
    private val getSelectedProfileIdUseCase: GetSelectedProfileIdUseCase,
) : IsParentLevelGoodUseCase {

    /**
     * Ordered from least to most restrictive, so a profile may watch any level at or before its
     * own index.
     */
    private val levelValues = listOf(
        "U",
        "U/A 7+",
        "U/A 13+",
        "U/A 16+",
        "A",
    )

    override fun execute(movieLevel: String): Flow<NetworkResult<Boolean>> {
        return flow {
            getEvergenContactUseCase.execute().collect { result ->
                when (result) {
                    is NetworkResult.Error -> {
                        emit(NetworkResult.Error(result.exception))
                    }
                    is NetworkResult.ErrorAPI -> {
                        emit(NetworkResult.ErrorAPI(result.code, result.message))
                    }
                    NetworkResult.LoadingState -> {
                        emit(NetworkResult.LoadingState)
                    }
                    is NetworkResult.Success -> {
                        // A success without a contact list emits nothing for that result, so a
                        // collector may get no verdict at all.
                        val contactMessageList = result.data.getContactResponseMessage?.contactMessage ?: return@collect
                        val selectedProfileId = getSelectedProfileIdUseCase.execute()
                        val profileToCheck = if (selectedProfileId.isNullOrEmpty()) {
                            contactMessageList.find { it?.main == true}
                        } else {
                            contactMessageList.find { it?.contactID == selectedProfileId }
                        }

                        val isParentalGood = if (profileToCheck != null && profileToCheck.ageGroup != null) {
                            // Only an explicit "false" turns parental control off
                            if (profileToCheck.parentalControl != false ) {
                                try {
                                    isLevelGood(profileToCheck.ageGroup, movieLevel)
                                } catch (e: Exception) {
                                    // An unknown level does not block playback
                                    true
                                }
                            } else {
                                true
                            }
                        } else {
                            // Reached when no contact matches the stored id or the main flag, or
                            // when the matched contact has no age group.
                            emit(NetworkResult.Error("profile ageGroup is null"))
                            return@collect
                        }
                        emit(NetworkResult.Success(isParentalGood))
                    }
                }
            }
        }.flowOn(coroutineDispatcherIO)
    }

    /**
     * Both strings must equal a list entry exactly, including spacing and case; an unmatched value
     * on either side throws rather than returning false.
     */
    private fun isLevelGood(profileLevel: String, movieLevel: String): Boolean {
        val profileLevelIndex = levelValues.firstOrNull{
            it == profileLevel
        }?.let { levelValues.indexOf(it) }

        val movieLevelIndex = levelValues.firstOrNull {
            it == movieLevel
        }?.let { levelValues.indexOf(it) }

        if (profileLevelIndex != null && movieLevelIndex != null) {
            // Example: profile "U/A 13+" (index 2) with movie "U/A 7+" (index 1) gives true, while
            // movie "A" (index 4) gives false.
            return profileLevelIndex >= movieLevelIndex
        } else {
            throw Exception("no such element in list")
        }
    }
}
