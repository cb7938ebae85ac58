/*
 * A backend error answer under the name the profile edit uses: exception.HttpErrorException.
 */
package network

typealias ApiErrorException = exception.HttpErrorException
