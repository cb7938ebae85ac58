package com.ixletor.vstb7.util

import org.xmlpull.v1.XmlPullParser

/** Whether the parser is at the start tag [name]. */
internal fun isStartTag(xpp: XmlPullParser, name: String): Boolean =
    xpp.eventType == XmlPullParser.START_TAG && xpp.name == name

/** Whether the parser is at the end tag [name]. */
internal fun isEndTag(xpp: XmlPullParser, name: String): Boolean =
    xpp.eventType == XmlPullParser.END_TAG && xpp.name == name

/** From a start tag, skips the whole element, so the parser ends at its end tag; else does nothing. */
internal fun maybeSkipTag(xpp: XmlPullParser) {
    if (xpp.eventType != XmlPullParser.START_TAG) return
    var depth = 1
    while (depth != 0) {
        when (xpp.next()) {
            XmlPullParser.START_TAG -> depth++
            XmlPullParser.END_TAG -> depth--
        }
    }
}

/** The trimmed text (or CDATA) of the element whose start tag the parser is at; it ends at the end tag. */
internal fun getText(xpp: XmlPullParser): String? = xpp.nextText()?.trim()

internal fun getAttributeValue(xpp: XmlPullParser, name: String): String? = xpp.getAttributeValue(null, name)

/** A required whole-number attribute: a missing one fails the parse. */
internal fun getIntAttributeValue(xpp: XmlPullParser, name: String): Int = checkNotNull(getAttributeValue(xpp, name)).toInt()
