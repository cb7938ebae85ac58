/*
 * Exposes a single entry point that builds the PAL session implementation from a context and
 * configuration. Storage access defaults to off and logging defaults to the shared PAL logger.
 * Each call creates a new independent session with its own nonce loader.
 */
package com.ixletor.vstb7.pal

import android.content.Context
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.pal.internal.PALSessionImpl
import com.ixletor.vstb7.pal.internal.defaultLogger
import com.ixletor.vstb7.pal.model.PALConfiguration

/**
 * Provides a [PALSession] object that is used to interact with the Google PAL libraries.
 */
class PALFactory {

  /**
   * Companion members let callers write PALFactory.createPALSession(...) without creating a
   * PALFactory instance.
   */
  companion object {

    /**
     * Creates a session with the Google PAL library.
     *
     * @param context the application or activity [Context].
     * @param palConfiguration the PAL configuration, used to define how ads will be presented for
     *   measurement.
     * @param allowStorage flag to determine if the Google PAL library will have write access to
     *   device storage.
     * @param logger [Logger] for logging messages.
     * @return created instance of [PALSession].
     */
    fun createPALSession(
      context: Context,
      palConfiguration: PALConfiguration,
      allowStorage: Boolean = false,
      logger: Logger = defaultLogger,
    ): PALSession =
      PALSessionImpl(
        context = context,
        palConfiguration = palConfiguration,
        allowStorage = allowStorage,
        logger = logger,
      )
  }
}
