/*
 * The SDK user's session under the name the available coupons use: session.SessionManager.
 */
package login

typealias SessionManager = session.SessionManager
