/*
 * The host's banner ad for the social SDK (returned by MiriRiaModule for AD_MOB_BANNER): an AdMob banner for
 * the request's ad unit and extras. With no ad to show, the slot collapses.
 */
package ads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class BannerAdFragment : Fragment() {

    /**
     * Held so that onDestroyView can destroy the AdView. It is null when no view exists.
     */
    private var bannerView: AdView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val slot = FrameLayout(requireContext())
        val adView = AdView(requireContext())
        // A missing ad unit id becomes an empty string, not null.
        adView.setAdUnitId(requireArguments().getString(AD_UNIT_ID).orEmpty())
        adView.setAdSize(AdSize.BANNER)
        // The slot starts visible and becomes GONE after a failed load, so it stops taking up
        // space. A later successful load shows it again.
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                slot.visibility = View.VISIBLE
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                slot.visibility = View.GONE
            }
        })
        slot.addView(adView)
        bannerView = adView
        // The ad loads only after the AdView is in the slot and stored, so the listener and
        // destroy both reach it.
        adView.loadAd(adRequest(requireArguments()))
        return slot
    }

    /**
     * The AdView is destroyed before super, and the field is cleared so a recreated view builds a
     * new banner.
     */
    override fun onDestroyView() {
        bannerView?.destroy()
        bannerView = null
        super.onDestroyView()
    }

    companion object {
        internal const val AD_TYPE = "ad_type"
        internal const val AD_UNIT_ID = "ad_unit_id"
        internal const val AD_EXTRAS = "ad_extras"

        /**
         * Stores the type's name, the unit id from b() and the extras from c() as strings. A null
         * c() stores an empty extras bundle.
         */
        internal fun arguments(adType: xm.b_2, adParams: xm.a_2) = Bundle().apply {
            putString(AD_TYPE, adType.name)
            putString(AD_UNIT_ID, adParams.b())
            putBundle(AD_EXTRAS, Bundle().apply { adParams.c()?.forEach { (k, v) -> putString(k, v) } })
        }

        /**
         * Passes the stored extras to AdMobAdapter as network extras, or an empty bundle if none
         * were stored. NativeAdFragment builds its requests here too.
         */
        internal fun adRequest(arguments: Bundle): AdRequest =
            AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, arguments.getBundle(AD_EXTRAS) ?: Bundle()).build()

        @JvmStatic
        fun newInstance(adType: xm.b_2, adParams: xm.a_2) = BannerAdFragment().apply { arguments = arguments(adType, adParams) }
    }
}
