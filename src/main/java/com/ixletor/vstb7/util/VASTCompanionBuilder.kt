/*
 * Collects the fields of one VAST companion ad through chained setters, each of which stores its
 * argument and returns the same builder, then turns them into a VASTCompanion with build(). Width
 * and height stay 0 and the string fields stay null when their setter is never called. A second
 * call to the same setter keeps only the last value.
 */
package com.ixletor.vstb7.util

class VASTCompanionBuilder {
    private var companionWidth: Int = 0
    private var companionHeight: Int = 0
    private var companionResourceURI: String? = null
    private var companionAltText: String? = null
    private var companionClickThroughURL: String? = null
    private var companionClickTrackingURL: String? = null
    private var companionAPIFramework: String? = null
    /**
     * Each added event is appended in call order, and duplicates are kept because nothing is ever
     * checked or removed.
     */
    private val companionTrackingEvents = ArrayList<VASTTrackingEvent>()
    fun companionWidth(companionWidth: Int): VASTCompanionBuilder {
        this.companionWidth = companionWidth
        return this
    }
    fun companionHeight(companionHeight: Int): VASTCompanionBuilder {
        this.companionHeight = companionHeight
        return this
    }
    fun companionResourceURI(companionResourceURI: String): VASTCompanionBuilder {
        this.companionResourceURI = companionResourceURI
        return this
    }
    fun companionAltText(companionAltText: String): VASTCompanionBuilder {
        this.companionAltText = companionAltText
        return this
    }
    fun companionClickThroughURL(companionClickThroughURL: String): VASTCompanionBuilder {
        this.companionClickThroughURL = companionClickThroughURL
        return this
    }
    fun companionClickTrackingURL(companionClickTrackingURL: String): VASTCompanionBuilder {
        this.companionClickTrackingURL = companionClickTrackingURL
        return this
    }
    fun companionAPIFramework(companionAPIFramework: String): VASTCompanionBuilder {
        this.companionAPIFramework = companionAPIFramework
        return this
    }
    fun addCompanionTrackingEvent(companionTrackingEvent: VASTTrackingEvent): VASTCompanionBuilder {
        companionTrackingEvents.add(companionTrackingEvent)
        return this
    }
    /**
     * build() passes a new ArrayList copy, so events added after this call do not reach a
     * companion already built. The arguments are positional, so their order must match the
     * VASTCompanion constructor's parameters.
     */
    fun build(): VASTCompanion = VASTCompanion(
        companionWidth, companionHeight, companionResourceURI, companionAltText,
        companionClickThroughURL, companionClickTrackingURL, companionAPIFramework, ArrayList(companionTrackingEvents)
    )
}
