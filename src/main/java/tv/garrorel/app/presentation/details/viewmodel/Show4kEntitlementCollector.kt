package tv.garrorel.app.presentation.details.viewmodel

import androidx.lifecycle.LiveDataScope
import kotlinx.coroutines.flow.FlowCollector

/** Decides on the 4K tag from the login state; when logged out the tag is shown. */
internal class Show4kEntitlementCollector(
    private val viewModel: DetailsViewModel,
    private val liveData: LiveDataScope<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // When logged in, the profile decides. When logged out, true is emitted straight away.
        if (value) {
            viewModel.getEvergenAccountProfileUseCase.execute().collect(
                Show4kProfileCollector(
                    liveData = liveData,
                    viewModel = viewModel,
                ),
            )
        } else {
            liveData.emit(true)
        }
    }
}
