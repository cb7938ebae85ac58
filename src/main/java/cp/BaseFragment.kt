/*
 * Under the name the profile screens use: base.BaseFragment.
 */
package cp

typealias BaseFragment = base.BaseFragment
