/*
 * Holds the main layout binding's inflate function as a reusable value.
 */
package tv.garrorel.app.presentation

import android.view.LayoutInflater
import tv.garrorel.app.databinding.ActivityMainBinding

internal val mainActivityBindingInflater: (LayoutInflater) -> ActivityMainBinding =
    ActivityMainBinding::inflate
