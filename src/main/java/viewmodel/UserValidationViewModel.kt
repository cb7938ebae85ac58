/*
 * Validates the SDK's keys and keeps the session that comes back (user, tokens, plan, locale, validated key)
 * in the session store.
 */
package viewmodel

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import com.miriria.domain.entities.userValidation.UserValidationRequest
import com.miriria.validation.ValidationResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import store.ValidationRepository

/**
 * validateUser only returns the repository's answer and stores nothing. The save and clear methods
 * each write or remove fixed keys in prefs, and callers invoke them with the parts of that answer.
 */
class UserValidationViewModel(
    private val prefs: SharedPreferences,
    private val repository: ValidationRepository
) : ViewModel() {

    /**
     * No Loading state: the flow emits exactly one value, Success with the repository's result or
     * Failure with the exception.
     */
    fun validateUser(request: UserValidationRequest): Flow<ValidationResult> = flow {
        emit(
            try {
                // Runs on the IO dispatcher because of flowOn below.
                ValidationResult.Success(repository.validate(request))
            } catch (e: Exception) {
                ValidationResult.Failure(e)
            }
        )
    }.flowOn(Dispatchers.IO)

    /**
     * All pairs go into one editor committed once with apply, so a multi-key save lands together
     * and is written to disk asynchronously.
     */
    private fun put(vararg values: Pair<String, Any?>) {
        val edit = prefs.edit()
        // null removes the key, a Boolean is stored as a boolean, and anything else as its
        // toString, so 5 would be read back as the string "5" through getString.
        for ((key, value) in values) when (value) {
            null -> edit.remove(key)
            is Boolean -> edit.putBoolean(key, value)
            else -> edit.putString(key, value.toString())
        }
        edit.apply()
    }

    /**
     * Each key is paired with null, so put removes all of them in one apply; clearTokens, for
     * example, removes four keys at once.
     */
    private fun clear(vararg keys: String) = put(*keys.map { it to null }.toTypedArray())

    /**
     * "user_validated", "country", "language" and "validation_key" are not removed by any of the
     * clear methods here.
     */
    fun setUserValidated(validated: Boolean) = put("user_validated" to validated)

    fun saveCountry(country: String) = put("country" to country)

    fun saveLanguage(language: String) = put("language" to language)

    fun saveValidationKey(key: String) = put("validation_key" to key)

    /**
     * The seven values are written together. A null uuid removes "uuid", while the six booleans
     * are always written.
     */
    fun saveUserState(
        uuid: String?, fingerPrintEnable: Boolean, isPasswordAvailable: Boolean, autoSignEnable: Boolean,
        isAccountDeactivated: Boolean, deviceAlreadyLinked: Boolean, isLogin: Boolean
    ) = put(
        "uuid" to uuid, "fingerprint_enable" to fingerPrintEnable, "password_available" to isPasswordAvailable,
        "auto_sign_enable" to autoSignEnable, "account_deactivated" to isAccountDeactivated,
        "device_linked" to deviceAlreadyLinked, "is_login" to isLogin
    )

    /**
     * A null plan removes "plan_details", as for every nullable save here.
     */
    fun savePlanDetails(planDetails: String?) = put("plan_details" to planDetails)

    fun saveAccessToken(access_token: String?) = put("access_token" to access_token)

    /**
     * Stored under "dialing_code", which clearUserDetails also removes.
     */
    fun saveDialingCode(internationalDialingCode: String?) = put("dialing_code" to internationalDialingCode)

    fun saveRcPublicToken(rc_public_token: String?) = put("rc_public_token" to rc_public_token)

    fun saveRcToken(rc_token: String?) = put("rc_token" to rc_token)

    fun saveFacebookToken(token: String?) = put("facebook_token" to token)

    fun saveUserDetails(
        user_alias_userName: String?, user_code: String?, user_contact: String?, user_email: String?,
        user_name: String?, user_profile: String?, userDetail: String?
    ) = put(
        "user_alias" to user_alias_userName, "user_code" to user_code, "user_contact" to user_contact,
        "user_email" to user_email, "user_name" to user_name, "user_profile" to user_profile, "user_detail" to userDetail
    )

    fun insertPostAuth(data: String?) = put("post_auth" to data)

    /**
     * Removes exactly the seven keys that saveUserState writes.
     */
    fun clearUserInfo() = clear("uuid", "fingerprint_enable", "password_available", "auto_sign_enable",
        "account_deactivated", "device_linked", "is_login")

    /**
     * Removes the four token keys written by the access, rc public, rc and Facebook token saves.
     */
    fun clearTokens() = clear("access_token", "rc_public_token", "rc_token", "facebook_token")

    fun clearPlanDetails() = clear("plan_details")

    /**
     * Besides the seven keys of saveUserDetails, this also removes "dialing_code", so clearing
     * user details drops the dialing code too.
     */
    fun clearUserDetails() = clear("user_alias", "user_code", "user_contact", "user_email", "user_name",
        "user_profile", "user_detail", "dialing_code")

    /**
     * Removes only "post_auth", the single key that insertPostAuth writes.
     */
    fun clearPostAuth() = clear("post_auth")
}
