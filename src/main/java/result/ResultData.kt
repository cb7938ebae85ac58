/*
 * Outcome detail reported with a validation result: a title and a message.
 */
package result

data class ResultData(val title: String, val message: String?)
