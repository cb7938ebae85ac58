package com.ixletor.vstb7.platform.internal

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.platform.model.ClientRegistrationToken

// Builds the log message for a failed device registration.
internal class DeviceRegistrationFailureMessage(private val result: Result<ClientRegistrationToken, out Error>) :
  () -> String {
  /**
   * The text is built only when invoked, and it relies on the string form of result.
   */
  override fun invoke(): String = "device_registration_failure: $result"
}
