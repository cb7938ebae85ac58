/*
 * The signed-in user's direct messages on the backend: the inbox's conversations, one chat's messages, sending one.
 */
package com.miriria.directmessage

import com.google.gson.Gson
import config.SdkHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class DirectMessageRepository {
    class Conversation(val userId: String, val userName: String, val fullName: String, val lastMessage: String)
    class Message(val from: String, val text: String)

    suspend fun inbox(): List<Conversation> = withContext(Dispatchers.IO) {
        /**
         * Parses the response's "result" field as an array of conversations with Gson.
         */
        Gson().fromJson(SdkHttp.call("GET", "v1/dm/inbox").get("result").toString(), Array<Conversation>::class.java).toList()
    }

    suspend fun messages(userName: String): List<Message> = withContext(Dispatchers.IO) {
        // userName is placed into the path as given.
        Gson().fromJson(SdkHttp.call("GET", "v1/dm/chat/$userName").get("result").toString(), Array<Message>::class.java).toList()
    }

    suspend fun send(userName: String, text: String): Message = withContext(Dispatchers.IO) {
        // The body is the JSON object {"text": text}.
        val body = JSONObject().put("text", text).toString()
        // Returns the answer's "result" field, parsed with Gson as a Message.
        Gson().fromJson(SdkHttp.call("POST", "v1/dm/chat/$userName", body).get("result").toString(), Message::class.java)
    }
}
