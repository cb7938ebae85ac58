/*
 * Under the name the profile screens use: base.BaseFragment.
 */
package basefragment

typealias BaseToolbarFragment = base.BaseFragment
