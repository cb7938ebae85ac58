/*
 * Describes a products response that Gson builds from JSON, in three nested levels: a wrapper, a
 * message holding a status code and text, and a list of product entries. Each product entry and
 * its nested types are Parcelable, so a product can be put into a Bundle or Intent, while the two
 * outer levels cannot. Every property is nullable and defaults to null, so Kotlin generates a
 * no-argument constructor that Gson can use, and any key missing from the JSON stays null.
 */
package tv.garrorel.app.network.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

data class EvergenProductsResponse(
    @SerializedName("GetProductsResponseMessage")
    val getProductsResponseMessage: GetProductsResponseMessage? = null
) {
    /**
     * Both responseCode and message are plain strings, so callers must compare response codes as
     * text, not as numbers.
     */
    data class GetProductsResponseMessage(
        @SerializedName("message")
        val message: String? = null,
        @SerializedName("productsResponseMessage")
        val productsResponseMessage: List<ProductsResponseMessage>? = null,
        @SerializedName("responseCode")
        val responseCode: String? = null
    ) {
        /**
         * The list properties are nullable and may also contain null elements, so callers must
         * check both before use. retailPrice is a Double while suggestedPrice is an Int, so they
         * cannot be compared without converting one of them.
         */
        @Parcelize
        data class ProductsResponseMessage(
            @SerializedName("appChannels")
            val appChannels: List<AppChannel?>? = null,
            @SerializedName("attributes")
            val attributes: List<Attribute?>? = null,
            @SerializedName("basicService")
            val basicService: Boolean? = null,
            @SerializedName("currencyCode")
            val currencyCode: String? = null,
            @SerializedName("currencySymbol")
            val currencySymbol: String? = null,
            @SerializedName("displayName")
            val displayName: String? = null,
            @SerializedName("displayOrder")
            val displayOrder: Int? = null,
            @SerializedName("dmaName")
            val dmaName: String? = null,
            @SerializedName("duration")
            val duration: Int? = null,
            @SerializedName("isAdsEnabled")
            val isAdsEnabled: Boolean? = null,
            @SerializedName("isBannerAdsEnabled")
            val isBannerAdsEnabled: Boolean? = null,
            @SerializedName("isFreemium")
            val isFreemium: Boolean? = null,
            @SerializedName("isInterstitialAdsEnabled")
            val isInterstitialAdsEnabled: Boolean? = null,
            @SerializedName("period")
            val period: String? = null,
            @SerializedName("productCategory")
            val productCategory: String? = null,
            @SerializedName("productDescription")
            val productDescription: String? = null,
            @SerializedName("productID")
            val productID: String? = null,
            @SerializedName("productName")
            val productName: String? = null,
            @SerializedName("renewable")
            val renewable: Boolean? = null,
            @SerializedName("retailPrice")
            val retailPrice: Double? = null,
            @SerializedName("scOfferTypes")
            val scOfferTypes: List<ScOfferType?>? = null,
            @SerializedName("serviceType")
            val serviceType: String? = null,
            @SerializedName("skuORQuickCode")
            val skuORQuickCode: String? = null,
            @SerializedName("startDate")
            val startDate: String? = null,
            @SerializedName("suggestedPrice")
            val suggestedPrice: Int? = null,
            @SerializedName("upgradablePlans")
            val upgradablePlans: List<String?>? = null
        ) : Parcelable {
            // @Parcelize can only write the appChannels list if its element type is Parcelable as
            // well, so this class carries the annotation too.
            @Parcelize
            data class AppChannel(
                @SerializedName("appChannel")
                val appChannel: String? = null,
                @SerializedName("appID")
                val appID: String? = null,
                @SerializedName("appName")
                val appName: String? = null
            ) : Parcelable

            // Parcelable for the same reason as AppChannel; all four fields, attributeValue
            // included, are kept as strings.
            @Parcelize
            data class Attribute(
                @SerializedName("attributeLabel")
                val attributeLabel: String? = null,
                @SerializedName("attributeName")
                val attributeName: String? = null,
                @SerializedName("attributeType")
                val attributeType: String? = null,
                @SerializedName("attributeValue")
                val attributeValue: String? = null
            ) : Parcelable

            // Parcelable so that the scOfferTypes list of the parent product can be written to a
            // Parcel.
            @Parcelize
            data class ScOfferType(
                @SerializedName("offerType")
                val offerType: String? = null,
                @SerializedName("salesChannel")
                val salesChannel: String? = null
            ) : Parcelable
        }
    }
}
