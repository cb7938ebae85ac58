/*
 * Fixed image variants; each constructor string is passed in but never stored as a property.
 */
package tv.garrorel.app.domain.model

enum class ImageAsset(value:String) {
    poster16x9("0-16x9"),
    poster1X1("0-1x1"),
    poster2X3("0-2x3"),
    poster4X3("0-4x3"),
    cover16X9("1-16x9"),
    cover2X3("1-2x3"),
    banner16X9("2-16x9")
}
