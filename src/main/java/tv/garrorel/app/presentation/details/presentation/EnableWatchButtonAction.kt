/*
 * Wraps the fragment's watch-button enabling as a suspendable, callable action object.
 */
package tv.garrorel.app.presentation.details.presentation

internal class EnableWatchButtonAction(
    private val fragment: DetailsFragment,
) {
    suspend operator fun invoke() {
        fragment.enableWatchButton()
    }
}
