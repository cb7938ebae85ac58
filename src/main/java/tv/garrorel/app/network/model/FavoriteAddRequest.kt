/*
 * Gson request body naming the item to add as a favorite.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class FavoriteAddRequest(
    @SerializedName("itemId")
    val itemId: String? = null
)
