/*
 * The feed's client-side uploads (analytics, product events); notification counts and other local data are
 * not read by the feed.
 */
package client

import remote.RemoteDataSource

class ClientFeedRemoteDataSource : RemoteDataSource()

class NotificationCountRemoteDataSource

class OtherDataLocalDataSource
