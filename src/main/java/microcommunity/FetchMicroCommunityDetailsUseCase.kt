/*
 * Use cases the timeline's view model is built with (the timeline screen itself only asks for videos' details).
 */
package microcommunity

class FetchMicroCommunityDetailsUseCase
