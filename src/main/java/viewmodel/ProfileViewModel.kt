/*
 * The profile screens' view model: where the information pages (about us, terms, privacy policy) are served, asked
 * in the SDK's language.
 */
package viewmodel

import common.RequestDefaults
import config.SdkConfig
import kotlinx.coroutines.flow.Flow
import state.AboutUsState
import state.PrivacyPolicyState
import state.TermConditionState

class ProfileViewModel : WebViewViewModel() {
    private fun params(config: SdkConfig) = RequestDefaults.params() + ("language" to config.language)

    fun getAboutUs(config: SdkConfig): Flow<AboutUsState> = aboutUsState(params(config))

    fun getTermsAndConditions(config: SdkConfig): Flow<TermConditionState> = termConditionState(params(config))

    fun getPrivacyPolicy(config: SdkConfig): Flow<PrivacyPolicyState> = privacyPolicyState(params(config))
}
