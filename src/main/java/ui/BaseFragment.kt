/*
 * Under the name the profile screens use: base.BaseFragment.
 */
package ui

typealias BaseFragment = base.BaseFragment
