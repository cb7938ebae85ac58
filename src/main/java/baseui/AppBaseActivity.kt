/*
 * The SDK's base screen under the name the profile screens use: base.AppBaseActivity.
 */
package baseui

typealias AppBaseActivity = base.AppBaseActivity
