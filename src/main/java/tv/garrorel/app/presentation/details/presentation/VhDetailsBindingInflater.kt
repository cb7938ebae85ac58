/*
 * Exposes VhDetailsBinding inflation as a function of a LayoutInflater, inflating without a parent
 * view.
 */
package tv.garrorel.app.presentation.details.presentation

import android.view.LayoutInflater
import tv.garrorel.app.databinding.VhDetailsBinding

private object VhDetailsBindingInflater :
    (LayoutInflater) -> VhDetailsBinding {
    override fun invoke(inflater: LayoutInflater): VhDetailsBinding =
        VhDetailsBinding.inflate(inflater)
}
