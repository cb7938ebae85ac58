/*
 * Background WorkManager job that checks the SDK's API and secret keys and then brings the stored
 * user session and remote config in line. doWork reads both keys from the input data and compares
 * apiKey|environmentId with the last validated key. Depending on that, the guest state and the
 * auth-skip setting, it runs a signed network validation, refreshes the local session, or clears
 * stored user data. On a DATA_FOUND reply, handleValidationResult stores the returned user data
 * and the new key. Most steps are launched on detached coroutine scopes, so doWork returns before
 * they finish and always reports success.
 */
package com.miriria.validation.worker

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.app.usecase.config.UserInfoAutoSignIn
import com.miriria.domain.entities.userValidation.Data
import com.miriria.domain.entities.userValidation.UserValidationRequest
import com.miriria.validation.ValidationResult

import config.ConfigModule
import config.ConfigResult

import device.DeviceInformation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

import logging.Logger

import org.koin.core.component.KoinComponent
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent

import result.ResultData

import sdk.SdkEnvironment

import security.SignatureUtils

import session.LoginState

import status.StatusCode

import store.ConfigStore
import store.ValidationRepository

import viewmodel.UserValidationViewModel

internal class ValidationService(ctx: Context, params: WorkerParameters) :
    CoroutineWorker(ctx, params), KoinComponent {

    /**
     * Set from the input data at the start of doWork and read again in handleValidationResult to
     * build the saved key, so doWork must assign it first.
     */
    private var apiKey: String? = null
    private var userInfo: UserInfoAutoSignIn? = null
    /**
     * Resolved from Koin on first access and cached; prefs exposes this same instance.
     */
    private val preferences: UserValidationViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<UserValidationViewModel>()
    }
    val prefs: UserValidationViewModel get() = preferences
    private val deviceInfo: DeviceInformation by KoinJavaComponent.inject<DeviceInformation>(
        DeviceInformation::class.java,
        named("device_information")
    )
    private val configModule: ConfigModule by KoinJavaComponent.inject<ConfigModule>(
        ConfigModule::class.java,
        named("config_module")
    )
    /**
     * Read only to get the current user's email for comparison with the auto-sign-in details.
     */
    private val validationRepository: ValidationRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<ValidationRepository>()
    }
    private val userValidationRepository: ValidationRepository by KoinJavaComponent.inject<ValidationRepository>(
        ValidationRepository::class.java
    )
    private val configStore: ConfigStore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<ConfigStore>()
    }
    private val loginState: LoginState by KoinJavaComponent.inject<LoginState>(LoginState::class.java)

    override suspend fun doWork(): Result {
        // A missing key becomes an empty string, so the check below treats it the same as an
        // explicitly empty key.
        val secretKey: String = inputData.getString("secretKey") ?: ""
        apiKey = inputData.getString("apiKey") ?: ""
        val TAG = "ValidationService ->"
        Logger.log("ValidationService is running now")

        Logger.log(TAG)
        userInfo = configModule.sdkConfig().userDetailForAutoSign
        // apiKey was assigned a non-null value on the line above, so the !! does not throw here.
        if (secretKey.isEmpty() || apiKey!!.isEmpty()) {
            Logger.log("$TAG apiKey empty error")
            postResult(
                false,
                ResultData("Exception", "API or Secret Key is null or Empty")
            )
            // The worker reports success even for bad keys; the failure goes only to postResult.
            return Result.success()
        }
        Logger.log("$TAG apiKey not empty")
        // Elvis binds tighter than !=, so a null stored key compares as an empty string. For
        // example, key abc in environment 2 must equal abc|2, and a change to either the key or
        // the environment forces revalidation.
        if ((apiKey + "|" + SdkEnvironment.environmentId()) != loginState.validatedKey() ?: "") {
            Logger.log("$TAG new api key hti validation")
            // The validation runs on a separate IO coroutine that the worker does not wait for,
            // and its result is handled asynchronously.
            CoroutineScope(Dispatchers.IO).launch {
                validate(secretKey, apiKey).collect { handleValidationResult(it) }
            }
            return Result.success()
        }
        Logger.log("$TAG apiKey not changed")
        if (loginState.isGuest()) {
            Logger.log("$TAG not login user")
            if (configModule.sdkConfig().isAuthSkip) {
                Logger.log("$TAG isAuthSkip true")
                // A changed auto-sign-in email triggers revalidation; equal emails, including both
                // null, reuse the existing session.
                if (userInfo?.email != validationRepository.currentUser()?.email) {
                    Logger.log("$TAG email Changed")
                    Logger.log("$TAG  hit Validation")
                    CoroutineScope(
                        Dispatchers.IO
                    ).launch {
                        validate(secretKey, apiKey).collect { handleValidationResult(it) }
                    }
                } else {
                    Logger.log("$TAG isUserInfoChanged")
                    SdkEnvironment.environmentId()
                    // Marks the SDK validated locally and copies the locale settings without any
                    // network validation.
                    configModule.sdkConfig().isSDKValidated = true

                    prefs.setUserValidated(true)
                    prefs.saveCountry(configModule.sdkConfig().country)
                    prefs.saveLanguage(configModule.sdkConfig().language)
                    refreshConfig()
                    postResult(
                        true,
                        null
                    )
                }
            } else {
                Logger.log("$TAG isAuthSkip false")
                SdkEnvironment.environmentId()
                // Clearing stored user data on Main and the config refresh on IO run without any
                // ordering between them.
                CoroutineScope(Dispatchers.Main).launch { skipSignInFlow() }
                refreshConfig()
                postResult(
                    true,
                    null
                )
            }
        } else {
            // A signed-in user with auth skip is revalidated on every run; otherwise the SDK is
            // only marked validated and config is refreshed.
            if (configModule.sdkConfig().isAuthSkip) {
                CoroutineScope(Dispatchers.IO).launch {
                    validate(secretKey, apiKey).collect { handleValidationResult(it) }
                }
            } else {
                configModule.sdkConfig().isSDKValidated = true
                refreshConfig()
                postResult(
                    true,
                    null
                )
            }
        }
        return Result.success()
    }

    /**
     * Fire-and-forget: this returns before fetchConfig completes.
     */
    fun refreshConfig() {
        Logger.log("ValidationService ->call Config")
        CoroutineScope(Dispatchers.IO).launch {
            fetchConfig()
        }
    }

    /**
     * Callers pass false with a ResultData describing the error, or true with null; both are
     * forwarded to logStatus on the main dispatcher.
     */
    fun postResult(hasResult: Boolean, rsultData: ResultData?) {
        CoroutineScope(Dispatchers.Main).launch {
            logStatus(hasResult, rsultData)
        }
    }

    /** Reports the validation's outcome to the host as SDK_INIT, with the failure's message. */
    private fun logStatus(hasResult: Boolean, rsultData: ResultData? = null) {
        configModule.sdkConfig().gISdkCallback?.g(lk.c_2.SDK_INIT.status(hasResult), rsultData?.let { bn.b_2(0, it.message) })
    }

    /**
     * The signature comes from SignatureUtils over the API key, the current millisecond timestamp
     * and the secret key. The same timestamp string goes into the request next to it, and null
     * keys become empty strings.
     */
    private suspend fun validate(secreteKey: String?, apiKey: String?): Flow<ValidationResult> {
        val imei = deviceInfo.imei()
        val timestamp = System.currentTimeMillis().toString()
        val encryptedApiSignature = SignatureUtils.generate(
            apiKey ?: "",
            timestamp,
            secreteKey ?: ""
        )
        val req = UserValidationRequest(
            encryptedApiSignature,
            deviceInfo.os(),
            deviceInfo.device(),
            timestamp,
            imei,
            apiKey ?: ""
        )

        return prefs.validateUser(req)
    }

    /**
     * Only a Success whose status code equals DATA_FOUND counts as valid, and any other code is
     * reported as invalid keys. A result of any other type matches no branch and is ignored.
     */
    private fun handleValidationResult(result: Any?) {
        when (result) {
            is ValidationResult.Success -> {
                if (result.response.statusCode == StatusCode.DATA_FOUND.code) {
                    val data = result.response.data
                    val authSkip = configModule.sdkConfig().isAuthSkip
                    CoroutineScope(Dispatchers.IO).launch {
                        // With auth skip, the stored user data is cleared first and the new data
                        // is saved after it on the same IO coroutine, so the steps below may run
                        // before both complete.
                        if (authSkip) {
                            skipSignInFlow()
                        }
                        saveUserDataSet(data)
                    }
                    configModule.sdkConfig().isSDKValidated = true
                    refreshConfig()
                    postResult(true, null)

                    // Saving apiKey|environmentId lets the next doWork skip network validation
                    // while neither value changes.
                    prefs.saveValidationKey(apiKey + "|" + SdkEnvironment.environmentId())
                } else {
                    postResult(
                        false,
                        ResultData("Error", "API or Secret Key is not valid")
                    )
                }
            }
            is ValidationResult.Failure -> {
                postResult(
                    false,
                    ResultData("Error", result.error.message)
                )
            }
        }
    }

    /**
     * Resets the validated flag and the auto-sign-in details, then clears the stored user info,
     * tokens, plan details, user details and post-auth data.
     */
    private fun skipSignInFlow() {
        prefs.setUserValidated(false)
        configModule.sdkConfig().userDetailForAutoSign = UserInfoAutoSignIn()
        prefs.clearUserInfo()
        prefs.clearTokens()
        prefs.clearPlanDetails()
        prefs.clearUserDetails()
        prefs.clearPostAuth()
    }

    /**
     * Every emission of the config flow is handled in turn until the flow completes.
     */
    private suspend fun fetchConfig() {
        configStore.getConfig().collect {
            handleConfig(it)
        }
    }

    /**
     * Only a Success result is persisted; failures and other results are just logged.
     */
    private fun handleConfig(result: ConfigResult) {
        when (result) {
            is ConfigResult.Success -> {
                configStore.saveConfig(result.response.configResultData)
                Logger.log(
                    "Config %s",
                    result.response.statusMessage
                )
            }
            is ConfigResult.Failure -> {
                Logger.log(
                    "Config Failure"
                )
            }
            else -> {
                Logger.log("Config unknwon error")
            }
        }
    }

    /**
     * Nullable flags from the response default to false, and the other fields are stored as
     * received. Language and country come from the SDK config, not the response.
     */
    private fun saveUserDataSet(dataSet: Data) {
        prefs.setUserValidated(true)
        prefs.saveUserState(
            uuid = dataSet.uuId,
            fingerPrintEnable = dataSet.isFingerprintEnabled,
            isPasswordAvailable = dataSet.isPasswordAvailable,
            autoSignEnable = dataSet.autoSigninData ?: false,
            isAccountDeactivated = dataSet.isAccountDeactivated,
            deviceAlreadyLinked = dataSet.deviceAlreadyLinked ?: false,
            isLogin = dataSet.isLogin ?: false
        )
        prefs.saveLanguage(configModule.sdkConfig().language)
        prefs.saveCountry(configModule.sdkConfig().country)
        prefs.savePlanDetails(planDetails = dataSet.planDetails)
        prefs.saveAccessToken(access_token = dataSet.accessToken)
        prefs.saveDialingCode(internationalDialingCode = dataSet.internationalDialingCode)
        prefs.saveRcPublicToken(rc_public_token = dataSet.rcPublicToken)
        prefs.saveRcToken(rc_token = dataSet.rcToken)
        prefs.saveFacebookToken(dataSet.facebookAppToken)
        prefs.saveUserDetails(
            user_alias_userName = dataSet.aliasUserName,
            user_code = dataSet.userCode,
            user_contact = dataSet.userContact,
            user_email = dataSet.userEmail,
            user_name = dataSet.userName,
            user_profile = dataSet.userProfile,
            userDetail = dataSet.userDetail
        )
        prefs.insertPostAuth(dataSet.afterLoginNavigationData)
    }

    /**
     * Behaves the same as postResult: it launches logStatus with hasResult on the main dispatcher.
     */
    private fun showResult(hasResult: Boolean, rsultData: ResultData?) {
        CoroutineScope(Dispatchers.Main).launch {
            logStatus(hasResult)
        }

    }
}
