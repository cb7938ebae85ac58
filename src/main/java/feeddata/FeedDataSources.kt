/*
 * Local caches and services the feed repository is built with; the vertical feed reads none of them (it
 * always fetches from the backend).
 */
package feeddata

class EntityFrameworkService

class FeedLocalDataSource

class FeedProfileLocalDataSource

class FollowUserRemoteDataSource
