package com.ixletor.vstb7.platform.model

/**
 * The DRM licence provider a content token may name. No provider is known to this client, so a
 * token that names one does not parse; the backend leaves the field out.
 */
enum class LicenseProvider
