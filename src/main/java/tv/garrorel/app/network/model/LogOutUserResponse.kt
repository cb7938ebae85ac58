/*
 * Nested JSON shape of a log-out reply: one message object carrying a responseCode string and a
 * nullable list of errorCode and errorMessage pairs; every field may be null.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class LogOutUserResponse(

	@field:SerializedName("LogOutUserResponseMessage")
	val logOutUserResponseMessage: LogOutUserResponseMessage? = null
) {

	data class LogOutUserResponseMessage(

		@field:SerializedName("failureMessage")
		val failureMessage: List<FailureMessage>? = null,

		@field:SerializedName("responseCode")
		val responseCode: String? = null
	) {

		data class FailureMessage(

			@field:SerializedName("errorCode")
			val errorCode: String? = null,

			@field:SerializedName("errorMessage")
			val errorMessage: String? = null
		)
	}
}
