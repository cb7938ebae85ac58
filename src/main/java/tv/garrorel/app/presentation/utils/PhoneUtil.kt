/*
 * Adds the "+91 " prefix to a phone string that lacks it; a string with no digits comes back
 * unchanged.
 */
package tv.garrorel.app.presentation.utils

class PhoneUtil {
    fun formatePhoneNumber(text : String):String {
        var inputText= text

        if (!inputText.startsWith("+91 ")) {
            val regexPattern = Regex("(\\d+)")
            // Only the first run of digits gets the prefix, so "98 76" becomes "+91 98 76".
            inputText = regexPattern.replaceFirst(inputText, "+91 $1")
        }
        return inputText
    }

}
