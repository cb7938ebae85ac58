/* Cached play positions of listed videos (not read by the vertical feed). */
package playlist

class ListVideoPlayLocalDataSource
