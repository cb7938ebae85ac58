/*
 * How the SDK's screens sit in the host: the whole app (FULL_UGC, no back button), under a top bar (TOP_BAR,
 * with a back button) or DEFAULT (back button unless the bottom bar is on).
 */
package mode

enum class UiMode { FULL_UGC, TOP_BAR, DEFAULT }
