/*
 * The host's native ad for the social SDK (returned by MiriRiaModule for AD_MOB_NATIVE and GAM_NATIVE): loads
 * a native ad for the request's ad unit and shows its headline. With no ad to show, the slot collapses.
 */
package ads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd

class NativeAdFragment : Fragment() {

    private var nativeAd: NativeAd? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val headline = TextView(requireContext())
        val args = requireArguments()
        AdLoader.Builder(requireContext(), args.getString(BannerAdFragment.AD_UNIT_ID).orEmpty())
            .forNativeAd { ad ->
                if (view !== headline) {
                    ad.destroy()
                    return@forNativeAd
                }
                nativeAd?.destroy()
                nativeAd = ad
                headline.text = ad.headline
                headline.visibility = View.VISIBLE
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    headline.visibility = View.GONE
                }
            })
            .build()
            .loadAd(BannerAdFragment.adRequest(args))
        return headline
    }

    override fun onDestroyView() {
        nativeAd?.destroy()
        nativeAd = null
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(adType: xm.b_2, adParams: xm.a_2) =
            NativeAdFragment().apply { arguments = BannerAdFragment.arguments(adType, adParams) }
    }
}
