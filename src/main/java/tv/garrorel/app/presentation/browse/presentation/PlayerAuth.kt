/*
 * Holds process-wide player authorizer instances and a fixed list of integer error codes.
 * disposeAuthorizer disposes the platform authorizer and then clears both references, so later
 * readers see null.
 */
package tv.garrorel.app.presentation.browse.presentation

import com.ixletor.vstb7.platform.ContentAuthorizer
import com.ixletor.vstb7.platform.PlatformAuthorizer

object PlayerAuth {
    var contentAuthorizer: ContentAuthorizer? = null
    var platformAuthorizer: PlatformAuthorizer? = null
    var errorList: List<Int> = listOf(
        50101, 50102, 20101, 80101, 80301, 60201, 131330, 40050101, 40020192, 40070101
    )

    fun disposeAuthorizer() {
        platformAuthorizer?.dispose()
        platformAuthorizer = null
        contentAuthorizer = null
    }
}
