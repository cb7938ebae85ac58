/*
 * Under the name the delete account screen uses: api.ResponseStatus.
 */
package pl

typealias ResponseStatus = api.ResponseStatus
