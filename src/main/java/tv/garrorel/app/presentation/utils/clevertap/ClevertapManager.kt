package tv.garrorel.app.presentation.utils.clevertap

/**
 * This is public and top-level, so TAG can be imported by any file that uses this package.
 */
const val TAG = "CLEVERTAP"
