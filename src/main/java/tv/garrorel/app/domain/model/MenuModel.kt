/*
 * Holds one menu entry: two identifiers, a name, an optional alias, image resource ids that can be
 * changed, and an optional Bundle.
 */
package tv.garrorel.app.domain.model

import android.os.Bundle

data class MenuModel(
    val sfid: String,
    val tid: String,
    val name: String,
    val alias: String?,
    var resourceImageSelected: Int? = null,
    var resourceImageUnSelected: Int? = null,
    val bundle: Bundle? = null,
    var selectedProductId: String? = ""
)
