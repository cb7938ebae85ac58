package tv.garrorel.app.network.model

/** The collection entries that MainActivity hands to the view-all screen are `I` items. */
typealias ImageInfo = I
