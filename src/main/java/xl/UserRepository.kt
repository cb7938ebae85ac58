/*
 * Under the name the delete account screen uses: session.UserRepository.
 */
package xl

typealias UserRepository = session.UserRepository
