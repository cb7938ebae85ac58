/*
 * Error that goes with a failed SDK status event.
 */
package bn

data class b_2(val code: Int, val message: String?)
