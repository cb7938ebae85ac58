/*
 * Enumerates three kinds of recommendation as plain constants with no data.
 */
package tv.garrorel.app.domain.usecase

enum class RecommendationType {
    MoreLikeThis,
    MostPopular,
    BecauseYouWatched
}
