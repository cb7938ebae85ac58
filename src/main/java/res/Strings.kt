/*
 * The linked accounts' texts (res.R.string).
 */
package res

/**
 * Each member is a res.R.string id resolved when shown; the names keep the resources' snake case,
 * unlike the camel-case members of ProfileStrings.
 */
object Strings {
    const val linked_accounts_title = R.string.linked_accounts_title
    const val instagram_not_installed = R.string.instagram_not_installed
    const val unlink_instagram_message = R.string.unlink_instagram_message
    const val unlink_facebook_message = R.string.unlink_facebook_message
    const val cancel = R.string.cancel
    const val confirm = R.string.confirm
}
