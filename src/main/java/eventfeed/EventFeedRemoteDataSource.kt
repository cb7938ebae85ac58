/* Event timelines' videos. */
package eventfeed

import remote.RemoteDataSource

class EventFeedRemoteDataSource : RemoteDataSource()
