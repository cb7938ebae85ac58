/*
 * Under the name the profile screens use: base.ToastHelper.
 */
package baseui

typealias ToastHelper = base.ToastHelper
