package tv.garrorel.app.presentation.details.viewmodel

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/** Updates the watch button text from the login state: profile lookup when logged in, login prompt otherwise. */
internal class SetWatchBtnTxtCollector(
    private val viewModel: DetailsViewModel,
    private val offset: Int,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            // Collecting inside emit suspends this collector until the profile flow completes, so
            // the next login state waits behind it.
            viewModel.getEvergenAccountProfileUseCase.execute().collect(
                AccountProfileCollector(
                    viewModel = viewModel,
                    offset = offset,
                ),
            )
        } else {
            // Waits 500 ms; postValue hands the text to the main thread, and only the latest
            // pending value is delivered.
            delay(500)
            viewModel._tvWatchTxt.postValue(
                viewModel.getLocalizedMessageUseCase.execute("content_detail.login_to_watch"),
            )
        }
    }
}
