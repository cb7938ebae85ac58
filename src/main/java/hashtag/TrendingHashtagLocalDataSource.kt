/* Cached trending hashtags (not read by the vertical feed). */
package hashtag

class TrendingHashtagLocalDataSource
