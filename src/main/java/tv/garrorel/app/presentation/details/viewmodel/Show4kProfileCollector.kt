/*
 * Decides from the account profile whether the 4K tag is shown, emitting true or false into the
 * given LiveData scope only on success. Errors are reported, while API errors and loading states
 * emit nothing.
 */
package tv.garrorel.app.presentation.details.viewmodel

import androidx.lifecycle.LiveDataScope
import kotlinx.coroutines.flow.FlowCollector
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import java.util.Locale

/** Emits whether the 4K tag is shown, based on the subscribed catalogues of the account profile. */
internal class Show4kProfileCollector(
    private val liveData: LiveDataScope<Boolean>,
    private val viewModel: DetailsViewModel,
) : FlowCollector<NetworkResult<EvergenAccountProfileResponse.GetAccountProfileResponseMessage>> {
    override suspend fun emit(value: NetworkResult<EvergenAccountProfileResponse.GetAccountProfileResponseMessage>) {
        when (value) {
            is NetworkResult.Error -> {
                // The exception is only reported; nothing is posted to the view model's error or
                // loading LiveData.
                viewModel.iNewRelicUtil.error(value.exception)
            }

            is NetworkResult.ErrorAPI -> {
            }

            is NetworkResult.LoadingState -> {
            }

            is NetworkResult.Success -> {
                val isAvailable =
                    value.data?.subscribedCatalogue?.firstOrNull {
                        // Both substrings must appear in the same catalogue entry, compared
                        // case-insensitively. An entry "Telugu Tamil Pack" matches, but separate
                        // "Telugu" and "Tamil" entries do not, and null entries are skipped.
                        it?.uppercase(
                            Locale.ROOT,
                        )?.contains(
                            "TELUGU".uppercase(Locale.ROOT),
                        ) == true &&
                            it.uppercase(Locale.ROOT).contains("TAMIL".uppercase(Locale.ROOT))
                    }
                if (isAvailable != null) {
                    liveData.emit(true)
                } else {
                    // Without any catalogue information the tag is shown as well
                    if (value.data?.subscribedCatalogue == null) {
                        liveData.emit(true)
                    } else {
                        // Reached for an empty catalogue list or for one with no matching entry.
                        liveData.emit(false)
                    }
                }
            }
        }
    }
}
