package com.ixletor.vstb7.performance

/**
 * Performance class of the device, as [DevicePerformanceClassifier] decides it.
 */
enum class DeviceCapability {
    HIGH_END,
    MID_RANGE,
    LOW_END
}
