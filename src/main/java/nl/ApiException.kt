/*
 * Under the name the delete account screen uses: exception.HttpErrorException.
 */
package nl

typealias ApiException = exception.HttpErrorException
