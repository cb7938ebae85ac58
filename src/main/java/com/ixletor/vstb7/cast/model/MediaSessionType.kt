/*
 * Two session types, LOCAL and REMOTE, with no attached data.
 */
package com.ixletor.vstb7.cast.model

/**
 * Type of a media session.
 */
enum class MediaSessionType {
  LOCAL,

  REMOTE;
}
