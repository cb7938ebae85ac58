/*
 * The SDK user's session under the name the my-coupons screen uses: session.SessionManager.
 */
package xl

typealias SessionManager = session.SessionManager
