/*
 * Use cases the timeline's view model is built with (the timeline screen itself only asks for videos' details).
 */
package content

class FetchCategoriesUseCase

class FetchSuggestedCommunitiesUseCase

class FetchUserFollowersUseCase

class ViewModelFactory
