/*
 * Tells whether a scroll came from the user or from automatic advance.
 */
package com.ixletor.vstb7.shorts.internal.model

enum class ScrollMode {
    USER_INITIATED,
    AUTO_NEXT,
}
