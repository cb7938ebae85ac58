/*
 * Under the name the profile screens use: base.ToastHelper.
 */
package tp

typealias ToastHelper = base.ToastHelper
