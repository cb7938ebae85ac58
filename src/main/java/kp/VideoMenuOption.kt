/* The entries of a home-feed video's menu. */
package kp

enum class VideoMenuOption { REPORT, DOWNLOAD, DUET }
