package tv.garrorel.app

import android.media.MediaDrm
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.UUID

/** The device's Widevine module, which Robolectric lacks: reports `level` as its security level. */
@Implements(MediaDrm::class)
class ShadowWidevine {
    companion object { var level = "L1" }

    @Implementation
    fun __constructor__(uuid: UUID) {}

    @Implementation
    fun release() {}

    @Implementation
    fun getPropertyString(name: String): String = if (name == "securityLevel") level else ""
}
