/*
 * Describes the running Android device as a PlatformClient; only id is required, and the other
 * fields default to device values read at construction, or to constants.
 */
package com.ixletor.vstb7.platform

import android.os.Build
import com.ixletor.vstb7.util.getDeviceType

public data class DefaultDeviceInfoPlatformClient(
        public override val id: String,
        public override val type: String = getDeviceType(),
        public override val deviceManufacturer: String? = Build.MANUFACTURER,
        public override val deviceModelName: String? = Build.MODEL,
        public override val deviceModelNumber: String? = null,
        public override val deviceYear: String? = null,
        public override val deviceOs: String? = "Android",
        public override val deviceOsVersion: String? = Build.VERSION.RELEASE,
        public override val deviceDisplayResolution: DisplayResolution = computeDeviceMaxSupportedDisplayResolution()
) : PlatformClient {

    /**
     * Read on each access rather than stored, so it stays out of equals, hashCode and copy; the
     * second lookup runs only when the first returns null.
     */
    public override val deviceWidevineDRMSecurityLevel: String?
        get() = PlatformClient.getWidevineDRMSecurityLevel() ?: PlatformClient.getDeviceSecurityLevelForWidevineDRM()
}
