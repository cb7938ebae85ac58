// Stand-in for ov.g_2, the Cast SDK's media metadata under its minified name (the RN cast module builds the
// cast title and image with it): the served com.google.android.gms.cast.MediaMetadata with the two minified
// setters it calls.
package ov

import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.common.images.WebImage

class g_2(mediaType: Int) : MediaMetadata(mediaType) {
    fun p0(key: String, value: String) = putString(key, value)

    fun o(image: WebImage) = addImage(image)
}
