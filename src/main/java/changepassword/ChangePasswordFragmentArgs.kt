/*
 * Safe Args arguments of the profile graph's password change (res/xml/profile_graph.xml): the user's identifier.
 */
package changepassword

import android.os.Bundle
import androidx.navigation.NavArgs

class ChangePasswordFragmentArgs(val userIdentifier: String?) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = ChangePasswordFragmentArgs(bundle.getString("userIdentifier"))
    }
}
