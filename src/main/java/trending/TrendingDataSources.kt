/* Cached trending and what's-hot videos (not read by the vertical feed). */
package trending

class TrendingVideosLocalDataSource

class WhatsHotLocalDataSource
