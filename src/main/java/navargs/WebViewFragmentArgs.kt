/*
 * Safe Args arguments of the profile graph's web view (res/xml/profile_graph.xml): its title and url.
 */
package navargs

import android.os.Bundle
import androidx.navigation.NavArgs

class WebViewFragmentArgs(val title: String?, val url: String?) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = WebViewFragmentArgs(bundle.getString("title"), bundle.getString("url"))
    }
}
