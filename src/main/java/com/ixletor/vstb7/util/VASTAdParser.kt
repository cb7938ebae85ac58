/*
 * Turns a VAST XML string into a VASTAd by walking it with a pull parser, and reports either the
 * ad or an Error through a Callback. parse checks the root element, then hands each Ad and Error
 * child to a chain of private methods, one per element level, that all share one XmlPullParser and
 * one VASTAdBuilder. Each level method advances the parser in a do-while loop until it reaches the
 * end tag of its own element. Known children go to deeper methods and the rest go to maybeSkipTag,
 * so every method must leave the parser where its caller's loop can continue. A missing required
 * value makes checkNotNull throw, which parse turns into an Error.
 */
package com.ixletor.vstb7.util

import com.ixletor.vstb7.async.Callback
import com.ixletor.vstb7.error.Error
import java.io.ByteArrayInputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Holds no parse state of its own: each parse call creates its own builder and parser.
 */
object VASTAdParser {

    /**
     * Calls the callback once, synchronously, either with the built ad and a null error or with
     * null and an Error.
     */
    fun parse(vastXML: String, callback: Callback<VASTAd, Error>) {

        val vastAdBuilder = VASTAdBuilder()
        val inputStream: ByteArrayInputStream = vastXML.byteInputStream()
        var error: Error? = null

        try {
            val xpp = XmlPullParserFactory.newInstance().newPullParser()
            // With namespaces off, xpp.name is the raw qualified name, so a prefixed element such
            // as "v:Ad" does not match "Ad".
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            xpp.setInput(inputStream, null)

            defaultVASTLogger.trace { "VAST document parsing START" }

            // Only the first event is checked, so the root element must be named exactly VAST
            // (case-sensitive) or the whole input is rejected.
            val eventType = xpp.next()
            if (XmlPullParser.START_TAG != eventType || null == xpp.name || "VAST" != xpp.name) {
                throw XmlPullParserException("Input Stream does not contain a valid VAST XML: $vastXML")
            }

            // The version may be null when the attribute is absent; it is only logged and never
            // checked.
            val vastVersion = xpp.getAttributeValue(null, "version")
            defaultVASTLogger.trace { "VAST specification version: $vastVersion" }

            // next() runs before each test, so the loop ends only at the VAST end tag.
            do {
                xpp.next()

                if (isStartTag(xpp, "Ad")) {
                    parseAdTag(xpp, vastAdBuilder)
                } else if (isStartTag(xpp, "Error")) {
                    parseErrorTag(xpp, vastAdBuilder)
                } else {
                    maybeSkipTag(xpp)
                }
            } while (!isEndTag(xpp, "VAST"))

        } catch (exc: Exception) {
            val message = exc.message
            defaultVASTLogger.trace { "VAST document parsing error: $message" }
            // Any exception from the parser or from a failed checkNotNull lands here, and every
            // failure gets code 265986. The fallback text is used when the exception carries no
            // message.
            error = Error.create(265986, message ?: "Unknown Error Occurred")
        }

        // This runs outside the try, so an exception from build() or from the callback itself
        // reaches the caller instead of becoming an Error.
        if (null != error) {
            callback.complete(null, error)
        } else {
            callback.complete(vastAdBuilder.build(), null)
        }
    }

    /**
     * Every Ad element writes into the same shared builder, so several ads in one document feed a
     * single VASTAd.
     */
    private fun parseAdTag(xpp: XmlPullParser, adBuilder: VASTAdBuilder) {
        do {
            xpp.next()

            if (isStartTag(xpp, "InLine")) {
                parseInlineTag(xpp, adBuilder)
            } else if (isStartTag(xpp, "Wrapper")) {
                parseWrapperTag(xpp, adBuilder)
            } else {
                maybeSkipTag(xpp)
            }

        } while (!isEndTag(xpp, "Ad"))
    }

    private fun parseInlineTag(xpp: XmlPullParser, adBuilder: VASTAdBuilder) {
        do {
            xpp.next()

            if (isStartTag(xpp, "AdTitle")) {
                // An AdTitle with no text makes checkNotNull throw, which fails the whole parse.
                adBuilder.adTitle(checkNotNull(getText(xpp)))
            } else if (isStartTag(xpp, "Impression")) {
                parseImpressionTag(xpp, adBuilder)
            } else if (isStartTag(xpp, "Creatives")) {
                parseCreativesTag(xpp, adBuilder)
            } else {
                maybeSkipTag(xpp)
            }

        } while (!isEndTag(xpp, "InLine"))
    }

    /**
     * Shared by InLine and Wrapper, so impression URLs from both kinds of ad reach the same
     * builder.
     */
    private fun parseImpressionTag(xpp: XmlPullParser, adBuilder: VASTAdBuilder) {
        adBuilder.addImpressionTrackingURL(checkNotNull(getText(xpp)))
    }

    private fun parseCreativesTag(xpp: XmlPullParser, adBuilder: VASTAdBuilder) {
        do {
            xpp.next()

            if (isStartTag(xpp, "Creative")) {
                parseCreativeTag(xpp, adBuilder)
            } else {
                maybeSkipTag(xpp)
            }

        } while (!isEndTag(xpp, "Creatives"))
    }

    private fun parseCreativeTag(xpp: XmlPullParser, adBuilder: VASTAdBuilder) {
        do {
            xpp.next()

            if (isStartTag(xpp, "Linear")) {
                parseLinearTag(xpp, adBuilder)
            } else if (isStartTag(xpp, "CompanionAds")) {
                parseCompanionAdsTag(xpp, adBuilder)
            } else {
                maybeSkipTag(xpp)
            }

        } while (!isEndTag(xpp, "Creative"))
    }

    private fun parseLinearTag(xpp: XmlPullParser, adBuilder: VASTAdBuilder) {
        do {
            xpp.next()

            if (isStartTag(xpp, "Duration")) {
                // The duration text is handed over as-is, without being parsed here.
                adBuilder.videoDuration(checkNotNull(getText(xpp)))
            } else if (isStartTag(xpp, "MediaFiles")) {
                parseMediaFilesTag(xpp, adBuilder)
            } else if (isStartTag(xpp, "VideoClicks")) {
                parseVideoClicksTag(xpp, adBuilder)
            } else {
                maybeSkipTag(xpp)
            }

        } while (!isEndTag(xpp, "Linear"))
    }

    private fun parseMediaFilesTag(xpp: XmlPullParser, adBuilder: VASTAdBuilder) {
        do {
            xpp.next()

            if (isStartTag(xpp, "MediaFile")) {
                parseMediaFileTag(xpp, adBuilder)
            } else {
                maybeSkipTag(xpp)
            }

        } while (!isEndTag(xpp, "MediaFiles"))
    }

    private fun parseMediaFileTag(xpp: XmlPullParser, adBuilder: VASTAdBuilder) {

        val mediaFileBuilder = VASTMediaFileBuilder()

        // The type attribute is required for every MediaFile. apply returns the string itself, so
        // mimeType is both stored and used for the branch below.
        val mimeType = checkNotNull(getAttributeValue(xpp, "type")).apply {
            mediaFileBuilder.videoMimeType(this)
        }

        when {
            // The prefix test is case-sensitive: "video/mp4" takes this branch, while "Video/mp4"
            // falls to the unsupported case.
            mimeType.startsWith("video") -> {
                mediaFileBuilder.videoWidth(getIntAttributeValue(xpp, "width"))
                mediaFileBuilder.videoHeight(getIntAttributeValue(xpp, "height"))
            }
            mimeType.startsWith("audio") -> {
            }
            else -> {
                defaultVASTLogger.trace { "Unsupported MIME type: $mimeType" }
                // Returning early means unsupported types never need delivery or a URL, and no
                // media file is added for them.
                return maybeSkipTag(xpp)
            }
        }

        // Both video and audio media files need a delivery attribute and URL text, or the parse
        // fails.
        mediaFileBuilder.videoDeliveryProtocol(checkNotNull(getAttributeValue(xpp, "delivery")))
        mediaFileBuilder.videoMediaFileURL(checkNotNull(getText(xpp)))
        adBuilder.addMediaFile(mediaFileBuilder.build())
    }

    private fun parseVideoClicksTag(xpp: XmlPullParser, adBuilder: VASTAdBuilder) {
        do {
            xpp.next()

            if (isStartTag(xpp, "ClickThrough")) {
                adBuilder.videoClickThroughURL(checkNotNull(getText(xpp)))
            } else if (isStartTag(xpp, "ClickTracking")) {
                parseClickTrackingTag(xpp, adBuilder)
            } else {
                maybeSkipTag(xpp)
            }

        } while (!isEndTag(xpp, "VideoClicks"))
    }

    private fun parseClickTrackingTag(xpp: XmlPullParser, adBuilder: VASTAdBuilder) {
        adBuilder.addVideoClickTrackingURL(checkNotNull(getText(xpp)))
    }

    private fun parseCompanionAdsTag(xpp: XmlPullParser, adBuilder: VASTAdBuilder) {
        do {
            xpp.next()

            if (isStartTag(xpp, "Companion")) {

                // The attributes are read while the parser still sits on the Companion start tag,
                // before parseCompanionTag advances it. apiFramework is optional and is only set
                // when present.
                val companionBuilder = VASTCompanionBuilder().apply {
                    this.companionWidth(getIntAttributeValue(xpp, "width"))
                    this.companionHeight(getIntAttributeValue(xpp, "height"))
                    getAttributeValue(xpp, "apiFramework")?.let { this.companionAPIFramework(it) }
                }

                parseCompanionTag(xpp, companionBuilder, adBuilder)
            } else {
                maybeSkipTag(xpp)
            }

        } while (!isEndTag(xpp, "CompanionAds"))
    }

    private fun parseCompanionTag(xpp: XmlPullParser, companionBuilder: VASTCompanionBuilder, adBuilder: VASTAdBuilder) {
        do {
            xpp.next()

            if (isStartTag(xpp, "IFrameResource")) {
                parseIFrameResourceTag(xpp, companionBuilder)
            } else if (isStartTag(xpp, "HTMLResource")) {
                parseHTMLResourceTag(xpp, companionBuilder)
            } else if (isStartTag(xpp, "StaticResource")) {
                parseStaticResourceTag(xpp, companionBuilder)
            } else if (isStartTag(xpp, "AltText")) {
                parseAltTextTag(xpp, companionBuilder)
            } else if (isStartTag(xpp, "CompanionClickThrough")) {
                parseCompanionClickThroughTag(xpp, companionBuilder)
            } else if (isStartTag(xpp, "CompanionClickTracking")) {
                parseCompanionClickTrackingTag(xpp, companionBuilder)
            } else if (isStartTag(xpp, "TrackingEvents")) {
                parseCompanionTrackingEventsTag(xpp, companionBuilder)
            } else {
                maybeSkipTag(xpp)
            }

        } while (!isEndTag(xpp, "Companion"))

        // The companion is added only after its end tag is reached. If it has several resource
        // tags, each one calls companionResourceURI in document order.
        adBuilder.addCompanion(companionBuilder.build())
    }

    private fun parseIFrameResourceTag(xpp: XmlPullParser, companionBuilder: VASTCompanionBuilder) {
        // Ask for the HTML page form of the resource instead of the iframe form
        companionBuilder.companionResourceURI(checkNotNull(getText(xpp)).replace("fmt=iframe", "fmt=htmlpage"))
    }

    private fun parseHTMLResourceTag(xpp: XmlPullParser, companionBuilder: VASTCompanionBuilder) {
        companionBuilder.companionResourceURI(checkNotNull(getText(xpp)))
    }

    private fun parseStaticResourceTag(xpp: XmlPullParser, companionBuilder: VASTCompanionBuilder) {
        companionBuilder.companionResourceURI(checkNotNull(getText(xpp)))
    }

    private fun parseAltTextTag(xpp: XmlPullParser, companionBuilder: VASTCompanionBuilder) {
        companionBuilder.companionAltText(checkNotNull(getText(xpp)))
    }

    private fun parseCompanionClickThroughTag(xpp: XmlPullParser, companionBuilder: VASTCompanionBuilder) {
        companionBuilder.companionClickThroughURL(checkNotNull(getText(xpp)))
    }

    private fun parseCompanionClickTrackingTag(xpp: XmlPullParser, companionBuilder: VASTCompanionBuilder) {
        companionBuilder.companionClickTrackingURL(checkNotNull(getText(xpp)))
    }

    private fun parseCompanionTrackingEventsTag(xpp: XmlPullParser, companionBuilder: VASTCompanionBuilder) {
        do {
            xpp.next()

            if (isStartTag(xpp, "Tracking")) {
                // The event attribute is read before getText moves the parser past the start tag.
                val event = checkNotNull(getAttributeValue(xpp, "event"))
                companionBuilder.addCompanionTrackingEvent(VASTTrackingEvent(event, checkNotNull(getText(xpp))))
            } else {
                maybeSkipTag(xpp)
            }

        } while (!isEndTag(xpp, "TrackingEvents"))
    }

    /**
     * A Wrapper contributes only its impressions and its VASTAdTagURI; all its other children are
     * skipped.
     */
    private fun parseWrapperTag(xpp: XmlPullParser, adBuilder: VASTAdBuilder) {
        do {
            xpp.next()

            if (isStartTag(xpp, "Impression")) {
                parseImpressionTag(xpp, adBuilder)
            } else if (isStartTag(xpp, "VASTAdTagURI")) {
                parseVASTAdTagURITag(xpp, adBuilder)
            } else {
                maybeSkipTag(xpp)
            }
        } while (!isEndTag(xpp, "Wrapper"))
    }

    private fun parseVASTAdTagURITag(xpp: XmlPullParser, adBuilder: VASTAdBuilder) {
        adBuilder.vastAdTagURL(checkNotNull(getText(xpp)))
    }

    // Fills in the duration and error code macros of the error URI
    internal fun parseErrorTag(xpp: XmlPullParser, adBuilder: VASTAdBuilder) {
        // For example, "c=[ERRORCODE]&d=[TD_DURATION]" becomes "c=202&d=0"; every occurrence of
        // each macro is replaced.
        adBuilder.errorURI(checkNotNull(getText(xpp)).replace("[TD_DURATION]", "0").replace("[ERRORCODE]", "202"))
    }
}
