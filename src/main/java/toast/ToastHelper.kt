/*
 * Short messages under the name the profile screens use: base.ToastHelper.
 */
package toast

typealias ToastHelper = base.ToastHelper
