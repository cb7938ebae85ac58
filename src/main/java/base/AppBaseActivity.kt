/*
 * Base of the social SDK's screens.
 */
package base

import androidx.appcompat.app.AppCompatActivity

open class AppBaseActivity : AppCompatActivity()
