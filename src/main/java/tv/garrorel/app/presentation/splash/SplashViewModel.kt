/*
 * Runs the splash screen's startup chain once the caller has set isNetworkAvailable and called
 * loadConfigData. A successful configuration load starts a token refresh and a localization update
 * side by side. The refresh, whatever its outcome, starts OAuth, and OAuth success starts
 * geolocation, which posts true to configData and begins a user-preference fetch. Errors in
 * configuration, OAuth or geolocation post false to configData and a message to error; exception
 * errors also go to the INewRelicUtil.
 */
package tv.garrorel.app.presentation.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.usecase.GetConfigurationUseCase
import tv.garrorel.app.domain.usecase.GetLocationUseCase
import tv.garrorel.app.domain.usecase.GetUserPreferenceUseCase
import tv.garrorel.app.domain.usecase.OauthUseCase
import tv.garrorel.app.domain.usecase.RefreshEvergenTokenUseCase
import tv.garrorel.app.domain.usecase.UpdateLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.isLanguageConfigurationSetUseCase
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

class SplashViewModel(
    private val getConfigurationUseCase: GetConfigurationUseCase,
    private val oauthUseCase: OauthUseCase,
    private val getLocationUseCase: GetLocationUseCase,
    private val isLanguageConfigurationSetUseCase: isLanguageConfigurationSetUseCase,
    private val updateLocalizedMessageUseCase: UpdateLocalizedMessageUseCase,
    private val getUserPreferenceUseCase: GetUserPreferenceUseCase,
    private val iNewRelic: INewRelicUtil,
    private val refreshEvergenTokenUseCase: RefreshEvergenTokenUseCase
) : ViewModel() {

    /**
     * Null means there is no error to show, and resetError puts it back to null.
     */
    private val _error = MutableLiveData<String?>(null)
    val error: LiveData<String?>
        get() = _error

    /**
     * Has no initial value, so observers get nothing until the chain ends with true (geolocation
     * success) or false (a failure).
     */
    private val _configData = MutableLiveData<Boolean>()
    val configData: LiveData<Boolean>
        get() = _configData

    /**
     * Read only once, at the start of loadConfigData, so the caller must set it before that call;
     * if it is left false, the failure branch runs.
     */
    var isNetworkAvailable: Boolean = false

    fun loadConfigData() {
        viewModelScope.launch {
            if (isNetworkAvailable) {
                iNewRelic.setAppConfigStartTime(System.currentTimeMillis())
                // The load time is stamped for every emitted result, including loading states.
                getConfigurationUseCase.execute().collect { result ->
                    iNewRelic.setAppConfigLoadTime(System.currentTimeMillis())
                    when (result) {
                        is NetworkResult.Success -> {
                            // Neither job is awaited, so only the refresh, OAuth and geolocation
                            // chain decides configData, and the localization result never changes
                            // it.
                            async { refreshToken() }
                            async { updateLocalizationMessage() }
                        }

                        is NetworkResult.Error -> {
                            _configData.postValue(false)
                            _error.postValue(result.exception)
                            iNewRelic.error(result.exception)
                        }

                        is NetworkResult.ErrorAPI -> {
                            _configData.postValue(false)
                            // ErrorAPI has no exception text to post here, so a fixed message is
                            // posted instead.
                            _error.postValue("Something went wrong")
                        }

                        else -> Unit
                    }
                }
            } else {
                // With no network, the use cases are not called and failure is reported at once.
                _configData.postValue(false)
                _error.postValue("Something went wrong")
            }
        }
    }

    fun fetchUserSettings() {
        viewModelScope.launch {
            // Every emission falls into an empty branch, so only the use case's own side effects
            // matter.
            getUserPreferenceUseCase.execute(fetchFromServer = true).collect {
                when (it) {
                    else -> {
                    }
                }
            }
        }
    }

    private suspend fun makeOauth() {
        oauthUseCase.execute().collect {
            when (it) {
                is NetworkResult.Success -> {
                    getGeoLocation()
                }

                is NetworkResult.Error -> {
                    _configData.postValue(false)
                    _error.postValue(it.exception)
                    iNewRelic.error(it.exception)
                }

                is NetworkResult.ErrorAPI -> {
                    _configData.postValue(false)
                    _error.postValue("Something went wrong")
                }

                else -> Unit
            }
        }
    }

    private suspend fun getGeoLocation() {
        getLocationUseCase.execute().collect {
            when (it) {
                is NetworkResult.Success -> {
                    // True is posted before the settings fetch starts, and fetchUserSettings
                    // launches its own coroutine, so it does not block this collector.
                    _configData.postValue(true)
                    fetchUserSettings()
                }

                is NetworkResult.Error -> {
                    _configData.postValue(false)
                    _error.postValue(it.exception)
                    iNewRelic.error(it.exception)
                }

                is NetworkResult.ErrorAPI -> {
                    _configData.postValue(false)
                    _error.postValue("Something went wrong")
                }

                is NetworkResult.LoadingState -> Unit
            }
        }
    }

    private suspend fun refreshToken() {
        // Success, Error and ErrorAPI all go on to OAuth and only loading states are skipped, so a
        // failed refresh never stops startup.
        refreshEvergenTokenUseCase.execute().collect {
            when (it) {
                is NetworkResult.Success -> {
                    makeOauth()
                }

                is NetworkResult.Error -> {
                    makeOauth()
                }

                is NetworkResult.ErrorAPI -> {
                    makeOauth()
                }

                is NetworkResult.LoadingState -> Unit
            }
        }
    }

    suspend fun isLanguageSet(): Boolean {
        // This runs apart from the startup chain and suspends until the use case returns.
        return isLanguageConfigurationSetUseCase.execute()
    }

    private suspend fun updateLocalizationMessage() {
        updateLocalizedMessageUseCase.execute().collect {
            when (it) {
                is NetworkResult.Success -> {
                    //TODO: UpdateLocalizationMessage Success
                }

                is NetworkResult.Error -> {
                    // Only Error is reported here; ErrorAPI and success change no state.
                    iNewRelic.error(it.exception)
                }

                else -> Unit
            }
        }
    }

    fun resetError() {
        // postValue is used, so the clear is applied on the main thread later, after values posted
        // before it.
        _error.postValue(null)
    }
}
