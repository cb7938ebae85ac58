/*
 * Top-level wrapper that delegates genre filling to the view model.
 */
package tv.garrorel.app.presentation.details.viewmodel

internal suspend fun fillGenreDataUpdate(model: DetailsViewModel) = model.fillGenreData()
