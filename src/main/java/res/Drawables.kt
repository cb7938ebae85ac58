/*
 * The linked accounts' icons (res.R.drawable).
 */
package res

/**
 * Republishes three account icon ids from R.drawable as compile-time constants under the same
 * names.
 */
object Drawables {
    const val ic_instagram_linked = R.drawable.ic_instagram_linked
    const val ic_instagram_unlinked = R.drawable.ic_instagram_unlinked
    const val ic_facebook_unlinked = R.drawable.ic_facebook_unlinked
}
