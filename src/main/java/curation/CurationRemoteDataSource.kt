/* Curation widgets and challenges. */
package curation

import remote.RemoteDataSource

class CurationRemoteDataSource : RemoteDataSource()
