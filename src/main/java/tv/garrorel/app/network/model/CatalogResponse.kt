/*
 * Wraps a catalog reply: an optional header and a list of Data.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class CatalogResponse(
		@SerializedName("header") val header: Header? = null,
		@SerializedName("data") var data: ArrayList<Data>? = arrayListOf()
)
