/*
 * Derives an image height in pixels from a width and an aspect-ratio label such as "x-16x9".
 */
package tv.garrorel.app.presentation.utils.image

class ImageSize() {

    fun heightCalculate(widthPixels: Int, aspectRatio: String): Int {
        val aspectRatioStr = aspectRatio.split("-")[1]
        val aspectParts = aspectRatioStr.split("x")
        val parX = aspectParts[0].toIntOrNull()
        // Division happens before multiplying: width 1000 with 16x9 gives 1000/16=62, then
        // 62*9=558.
        val widthBasedOnAspectRatioX = parX?.let { widthPixels / it }
        return if (widthBasedOnAspectRatioX != null){
            val parY = aspectParts[1].toIntOrNull()
            (parY?.times(widthBasedOnAspectRatioX)) ?: 0
        }else
            0
    }
}
