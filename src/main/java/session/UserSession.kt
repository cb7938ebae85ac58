/*
 * The signed-in user under the name the available coupons use: session.UserRepository.
 */
package session

typealias UserSession = UserRepository
