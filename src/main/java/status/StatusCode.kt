/*
 * Status codes of the social backend's answers.
 */
package status

enum class StatusCode(val code: Int) {
    DATA_FOUND(2001),
    NO_DATA_FOUND(2002),
    BUSINESS_NOT_FOUND(4041),
    ACCOUNT_DEACTIVATE(4031)
}
