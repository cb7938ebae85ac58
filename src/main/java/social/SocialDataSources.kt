/*
 * The feed's social data sources: likes and creators' videos (follows are tracked through ClientTracker).
 */
package social

import remote.RemoteDataSource

class LikeRemoteDataSource : RemoteDataSource()

class UserRemoteDataSource : RemoteDataSource()

class FollowRemoteDataSource
