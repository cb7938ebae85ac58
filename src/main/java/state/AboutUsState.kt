/*
 * State of the about-us page request.
 */
package state

sealed class AboutUsState {
    object Loading : AboutUsState()

    class Success(val data: PageData) : AboutUsState()

    class Failure(val error: Throwable) : AboutUsState()
}

/** An information page: where it is served (aboutUsUrl for each of the pages). */
class PageData(val aboutUsUrl: PageUrl)

class PageUrl(val url: String)
