/*
 * Gson target for a recent-search reply. Every field is nullable and stays null when its JSON key
 * is absent.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class RecentSearchResponse(

	@field:SerializedName("data")
	val items: List<SearchItem?>? = null,

	@field:SerializedName("header")
	val header: Header? = null
) {
	data class SearchItem(
		@field:SerializedName("itemId")
		val itemId: Long? = null,

		@field:SerializedName("text")
		val text: String? = null,

		@field:SerializedName("ut")
		val ut: Long? = null
	)
}
