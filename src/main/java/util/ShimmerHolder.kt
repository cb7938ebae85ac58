/*
 * The loading placeholder of a list screen (its shimmer view), as the rewards bindings hand it out.
 */
package util

import com.facebook.shimmer.ShimmerFrameLayout

class ShimmerHolder(val shimmer: ShimmerFrameLayout)
