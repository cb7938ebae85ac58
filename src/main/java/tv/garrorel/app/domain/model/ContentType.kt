/*
 * Names nine content kinds; the constructor string is not kept as a property.
 */
package tv.garrorel.app.domain.model

enum class ContentType (value:String) {
    Movie("movie"),
    TVSeries("tvseries"),
    TVEpisode("tvepisode"),
    TVSeason("tvseason"),
    WebSeries("webseries"),
    WebEpisode("webepisode"),
    WebSeason("webseason"),
    Short("shortvideo"),
    Trailer("trailer")
}
