/* Likes of event timelines' videos (no call of the feed reads them yet). */
package eventlike

class EventLikeRemoteDataSource
