/*
 * Loads the UI message table for a language code from a raw JSON resource and parses it with Gson
 * into a string-to-string map. Only "en", "ta" and "te" have their own resource; every other code
 * reads the English one, so each call parses one of three files.
 */
package tv.garrorel.app.data.util

import android.app.Application
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import tv.garrorel.app.R

class GsonManager(private val application: Application, private val gson: Gson) : IGson{
    override fun getMessagesList(language: String): Map<String, String> {
        var response: Map<String, String> = mapOf()
        when(language) {
            "en" -> {
                val messagesJson = readJsonFromFile(R.raw.en, application)
                // The anonymous TypeToken subclass keeps the Map<String, String> type argument at
                // runtime, which Gson needs because generics are erased.
                val type = object : TypeToken<Map<String, String>>() {}.type
                response = gson.fromJson(messagesJson, type)
            }
            "ta" -> {
                val messagesJson = readJsonFromFile(R.raw.ta, application)
                val type = object : TypeToken<Map<String, String>>() {}.type
                response = gson.fromJson(messagesJson, type)
            }
            "te" -> {
                val messagesJson = readJsonFromFile(R.raw.te, application)
                val type = object : TypeToken<Map<String, String>>() {}.type
                response = gson.fromJson(messagesJson, type)
              }
            // Unknown languages fall back to English
            else -> {
                val messagesJson = readJsonFromFile(R.raw.en, application)
                val type = object : TypeToken<Map<String, String>>() {}.type
                response = gson.fromJson(messagesJson, type)
            }
        }

        return response
    }

    private fun readJsonFromFile(resourceId: Int, application: Application): String {
        // use closes the raw resource stream even if reading throws; the whole file is read into
        // one string.
        return application.resources.openRawResource(resourceId).bufferedReader().use { it.readText() }
    }
}
