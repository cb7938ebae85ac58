/*
 * Fetches the user's notifications (GET v1/notifications).
 */
package repository

import com.google.gson.Gson
import config.SdkHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the notifications off the main thread: one GET runs on the IO dispatcher, and Gson maps
 * the answer's result array to Notification objects, returned as a list.
 */
class NotificationRepository {
    class Notification(val id: String, val message: String, val videoId: String?)

    suspend fun notifications(): List<Notification> = withContext(Dispatchers.IO) {
        Gson().fromJson(SdkHttp.call("GET", "v1/notifications").get("result").toString(), Array<Notification>::class.java).toList()
    }
}
