/*
 * Action on a video that the SDK reports to the host (lk.b_2.e).
 */
package lk

enum class d_2 { LIKE, COMMENT, SHARE, PRODUCT }
