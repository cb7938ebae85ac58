// Stand-in for the Google PAL SDK's ConsentSettings (com.google.ads.interactivemedia.pal), which no
// registry serves: holds whether the SDK may use storage.
package com.google.ads.interactivemedia.pal

class ConsentSettings private constructor(val allowStorage: Boolean) {
    class Builder internal constructor() {
        private var allowStorage = false
        fun allowStorage(allowStorage: Boolean) = apply { this.allowStorage = allowStorage }
        fun build() = ConsentSettings(allowStorage)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
