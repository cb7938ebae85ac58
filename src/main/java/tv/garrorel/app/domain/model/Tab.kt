/*
 * Mutable tab record; every field is nullable and defaults to null, so Tab() compiles.
 */
package tv.garrorel.app.domain.model

import java.util.HashMap

data class Tab(var id: String? = null,
               var localizedName: HashMap<String, String>? = null,
               var name: String? = null,
               var navigationUrl: String? = null)
