/*
 * Fetches where the SDK's information pages (about us, terms, privacy policy) are served
 * (GET v1/sdk/pages/{page}).
 */
package viewmodel

import androidx.lifecycle.ViewModel
import config.SdkHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import state.AboutUsState
import state.PageData
import state.PageUrl
import state.PrivacyPolicyState
import state.TermConditionState

/**
 * Each state method returns a cold flow, so nothing is fetched until it is collected, and every
 * collection makes its own request.
 */
open class WebViewViewModel : ViewModel() {
    private fun page(name: String, params: Map<String, String>): PageData {
        // Pairs are joined in the map's iteration order, as they stand: {lang=en, theme=dark}
        // gives lang=en&theme=dark, and an empty map leaves the path ending in a bare '?'.
        val query = params.entries.joinToString("&") { it.key + "=" + it.value }
        // A failed call or a missing result.url throws here, and each caller turns that into its
        // Failure state.
        return PageData(PageUrl(SdkHttp.call("GET", "v1/sdk/pages/$name?$query").getJSONObject("result").getString("url")))
    }

    fun aboutUsState(params: Map<String, String>): Flow<AboutUsState> = flow {
        // Loading always comes first, and flowOn runs both emissions and the request on the IO
        // dispatcher.
        emit(AboutUsState.Loading)
        // runCatching turns any throwable from page into Failure, so the flow normally ends after
        // exactly two emissions.
        emit(runCatching { AboutUsState.Success(page("about", params)) }.getOrElse { AboutUsState.Failure(it) })
    }.flowOn(Dispatchers.IO)

    fun termConditionState(params: Map<String, String>): Flow<TermConditionState> = flow {
        emit(TermConditionState.Loading)
        emit(runCatching { TermConditionState.Success(page("terms", params)) }.getOrElse { TermConditionState.Failure(it) })
    }.flowOn(Dispatchers.IO)

    fun privacyPolicyState(params: Map<String, String>): Flow<PrivacyPolicyState> = flow {
        emit(PrivacyPolicyState.Loading)
        emit(runCatching { PrivacyPolicyState.Success(page("privacy", params)) }.getOrElse { PrivacyPolicyState.Failure(it) })
    }.flowOn(Dispatchers.IO)
}
