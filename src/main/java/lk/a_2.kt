/*
 * The host's ad callback (builder y): returns the fragment that shows a banner or native ad, or null when the
 * host shows the ad itself (interstitial).
 */
package lk

import androidx.fragment.app.Fragment

interface a_2 {
    fun d(adType: xm.b_2, adParams: xm.a_2): Fragment?
}
