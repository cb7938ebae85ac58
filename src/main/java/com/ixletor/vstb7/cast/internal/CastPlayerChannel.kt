/*
 * Sends strings to a Cast receiver on a custom namespace and turns the receiver's replies into
 * Result callbacks. sendMessage stores its handler in a shared field and sends on the main thread,
 * reporting only send failures to that handler. onMessageReceived later parses each incoming
 * string as a CastMessage and reports to the same field, either a Success with the raw string or a
 * Failure whose Error is built from the reply's error fields. Because the field holds one handler
 * and each send replaces it, replies go to the most recently registered handler. Messages that
 * arrive before any send are only logged.
 */
package com.ixletor.vstb7.cast.internal

import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.cast.defaultCastLogger
import com.ixletor.vstb7.cast.model.CastMessage
import com.ixletor.vstb7.cast.model.MessageName
import com.ixletor.vstb7.cast.model.MessageType
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.logging.Logger
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CastPlayerChannel(val logger: Logger = defaultCastLogger) : Cast.MessageReceivedCallback {
    companion object {
        /**
         * sendMessage uses this namespace when none is given; onMessageReceived ignores its
         * namespace argument.
         */
        const val DEFAULT_NAMESPACE = "urn:x-cast:com.ixletor.platform.player.cast"
    }

    /**
     * Message status handler will receive a callback containing a result of Success of Message Name and Message String, or
     * Failure of Message Name and error object
     */
    private var messageStatusHandler: ((MessageName, Result<String, Error>)->Unit)? = null

    /**
     * On cast channel message received
     */
    override fun onMessageReceived(
        castDevice: CastDevice,
        namespace: String,
        message: String
    ) {
        logger.debug { "Message received: $message" }

        // Invoke the message status handler with the result
        messageStatusHandler?.let {
            // A Moshi instance and a CastMessage adapter are built again for every received
            // message, and only when a handler is set.
            val moshi = Moshi.Builder().build()
            val jsonAdapter: JsonAdapter<CastMessage> = moshi.adapter(CastMessage::class.java)
            try {
                jsonAdapter.fromJson(message)?.let { castMessage ->
                    val messageName = castMessage.messageName
                    val messageType = castMessage.messageType

                    // Only the ERROR type becomes a Failure. Every other type, including null,
                    // yields a Success that carries the raw JSON string, not the parsed object.
                    if (MessageType.ERROR == messageType) {
                        with(castMessage.message as Map<*, *>) {
                            // Moshi decodes numbers in untyped maps as Double, so 4001 arrives as
                            // 4001.0. If a key is missing or has the wrong type, the cast throws,
                            // the catch below handles it, and the handler is never called.
                            val receivedErrorCode = this["errorCode"] as Double
                            val receivedErrorMessage = this["errorMessage"] as String
                            // A componentErrorCode of 12.0 becomes the text "Component Error Code:
                            // 12".
                            val componentErrorCode = "Component Error Code: ${(this["componentErrorCode"] as Double).toInt()}"

                            if ((castMessage.message as Map<*, *>).containsKey("internalError")) {
                                with((castMessage.message as Map<*, *>)["internalError"] as Map<*, *>) {
                                    val internalErrorCode = this["errorCode"] as Double
                                    val internalErrorMessage = this["errorMessage"] as String
                                    val internalComponentErrorCode = this["componentErrorCode"] as Double
                                    // The nested error's context joins its optional
                                    // contextDescription with its component code, for example
                                    // "decoder, Component Error Code: 7", and falls back to the
                                    // code alone.
                                    val internalErrorResult = Error.create(
                                        errorCode = internalErrorCode.toInt(),
                                        errorMessage = internalErrorMessage,
                                        contextDescription = if(this.containsKey("contextDescription")) {
                                            "${this["contextDescription"] as String}, Component Error Code: ${internalComponentErrorCode.toInt()}"
                                        } else {
                                            "Component Error Code: ${internalComponentErrorCode.toInt()}"
                                        },
                                    )
                                    // The outer error carries the nested one as internalError, and
                                    // both keep their own component codes.
                                    val errorResult = Error.create(
                                        errorCode = receivedErrorCode.toInt(),
                                        errorMessage = receivedErrorMessage,
                                        internalError = internalErrorResult,
                                        contextDescription = componentErrorCode,
                                    )
                                    it(messageName, Result.Failure(errorResult))
                                }
                            } else {
                                val errorResult = Error.create(
                                    errorCode = receivedErrorCode.toInt(),
                                    errorMessage = receivedErrorMessage,
                                    contextDescription = componentErrorCode,
                                )
                                it(messageName, Result.Failure(errorResult))
                            }
                        }
                    } else {
                        // The message string is passed on exactly as it was received.
                        it(messageName, Result.Success(message))
                    }
                }
            } catch (e: Exception) {
                // Parse and cast failures are logged only at debug level, so a malformed reply is
                // dropped without telling the handler.
                logger.debug { "${e.message}" }
            }
        }
    }

    /**
     * Send message to receiver application. Calls a callback and receives with a [Result].
     * Observe listener will recieve a callback [Result.Success] with the same Message Name, a json String,
     * or a callback with [Result.Failure] and same Message Name as before, a error object and status code, if sending the message fails.
     */
    fun sendMessage(coroutineScope: CoroutineScope,
                    castSession: CastSession,
                    message: String,
                    messageName: MessageName,
                    namespace: String = DEFAULT_NAMESPACE,
                    messageStatusHandler: ((MessageName, Result<String, Error>)->Unit)
    ) {
        // This replaces the shared handler, so any later reply from the receiver goes to this
        // handler instead of earlier ones.
        this.messageStatusHandler = messageStatusHandler

        // Ensure we send messages always on the main thread
        coroutineScope.launch(context = Dispatchers.Main) {
            // If the session is disconnected, nothing is sent and the handler is not notified.
            if (castSession.isConnected) {
                // Send the message
                castSession.sendMessage(
                    namespace,
                    message
                ).setResultCallback(
                    object : ResultCallback<Status> {

                        override fun onResult(result: Status) {
                            handleResult(result)
                        }

                        private fun handleResult(result: Status) {
                            // A successful send produces no callback here. Only failures reach the
                            // handler from this path.
                            if (!result.isSuccess) {
                                logger.warn{ describeFailure(result) }

                                // The failure's context is the enum name of the message, and the
                                // error code is the Cast status code.
                                val errorResult = Error.create(
                                    errorCode = result.statusCode,
                                    errorMessage = result.statusMessage
                                        ?: CommonStatusCodes.getStatusCodeString(result.statusCode),
                                    contextDescription = messageName.name,
                                )
                                // This calls the handler passed to this particular send, not the
                                // field, so the failure reaches its own caller even if a later
                                // send has replaced the shared handler.
                                messageStatusHandler.invoke(
                                    messageName,
                                    Result.Failure(errorResult)
                                )
                            }
                        }

                        private fun describeFailure(status: Status): String {
                            return "Sending message failed: ${status.statusMessage}(status code: ${status.statusCode})"
                        }
                    }
                )
            }
        }
    }
}
