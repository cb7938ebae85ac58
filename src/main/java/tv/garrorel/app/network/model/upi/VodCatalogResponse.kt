/*
 * Maps the JSON body of a VOD catalog response for Gson. An outer object holds one message, which
 * carries a token, status text, failure entries and a list of catalog items with their prices,
 * periods and promotions.
 */
package tv.garrorel.app.network.model.upi

import com.google.gson.annotations.SerializedName
import tv.garrorel.app.network.model.LogOutUserResponse

/**
 * Wraps the single top-level key. If that key is absent, vodCatalogResponseMessage stays null, so
 * callers must null-check it before reading any field.
 */
data class VodCatalogResponse (
    @SerializedName("GetVODCatalogResponseMessage")
    val vodCatalogResponseMessage: GetVODCatalogResponseMessage? =null
){
    /**
     * Every field is nullable with a null default, so any subset of keys parses. failureMessage
     * entries are read as the logout response's failure type, and each entry may itself be null.
     */
    data class GetVODCatalogResponseMessage (
        @SerializedName("tvodToken")
        val tvodToken: String? =null,

        @SerializedName("message")
        val message: String? =null,

        @SerializedName("failureCode")
        val failureCode: String? =null,

        @SerializedName("vodDetails")
        val vodDetailsMessage: List<VodDetailMessage>?=null,

        @SerializedName("failureMessage")
        val failureMessage: List<LogOutUserResponse.LogOutUserResponseMessage.FailureMessage?>? =null
        ){
        /**
         * Holds an errorCode and errorMessage pair; each stays null when its key is missing.
         */
        data class FailureMessage (
            @SerializedName("errorCode")
            val errorCode: String? =null,

            @SerializedName("errorMessage")
            val errorMessage: String? =null
        )
        /**
         * Every parameter has a default, so Kotlin emits a no-arg constructor for Gson. A missing
         * key keeps its default: no rentalPeriod gives "0", and no promotions gives an empty list.
         * An explicit JSON null still overwrites them.
         */
        data class VodDetailMessage (
            @SerializedName("skuORQuickCode")
            val skuORQuickCode: String? =null,

            @SerializedName("assetID")
            val assetID: String? =null,

            @SerializedName("productName")
            val productName: String? =null,

            @SerializedName("dmaName")
            val dmaName: String? =null,

            @SerializedName("productType")
            val productType: String? =null,

            @SerializedName("productCategory")
            val productCategory: String? =null,

            @SerializedName("retailPriceDate")
            val retailPriceDate: String? =null,

            @SerializedName("retailPrice")
            val retailPrice: String? =null,

            @SerializedName("rentalPeriod")
            val rentalPeriod: String="0",

            @SerializedName("viewingPeriod")
            val viewingPeriod: String? =null,

            @SerializedName("displayName")
            val displayName: String? =null,

            @SerializedName("description")
            val description: String? =null,

            @SerializedName("currencyCode")
            val currencyCode: String? =null,

            @SerializedName("currencySymbol")
            val currencySymbol: String? =null,

            @SerializedName("promotions")
            val promotions: List<Promotions?> = arrayListOf()
        )
        /**
         * No parameter has a default, so Gson creates this without running the constructor. Absent
         * keys leave the Boolean, Int and Long fields false or 0, and the String fields null,
         * although they are declared non-null.
         */
        data class Promotions (
            @SerializedName("isFreeTrail")
            val isFreeTrail: Boolean,

            @SerializedName("promotionId")
            val promotionId: String,

            @SerializedName("promotionName")
            val promotionName: String,

            @SerializedName("promotionType")
            val promotionType: Int,

            @SerializedName("promotionalPrice")
            val promotionalPrice: Int,

            @SerializedName("isVODPromotion")
            val isVODPromotion: Boolean,

            @SerializedName("promotionExpiry")
            val promotionExpiry: Long,

            @SerializedName("promotionPeriod")
            val promotionPeriod: String,

            @SerializedName("promoDescription")
            val promoDescription: String
        )
    }
}
