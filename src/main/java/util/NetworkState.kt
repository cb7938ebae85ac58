/* Kind of network problem reported to a NetworkMonitor listener. */
package util

enum class NetworkState { DISCONNECTED, ERROR }
