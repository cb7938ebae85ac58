/*
 * Applies a typeface to the edit text once, when it is inflated, using the injected app
 * configuration or a bundled fallback font. Both injected dependencies are resolved lazily, so
 * only that lookup touches them.
 */
package com.miriria.presentation.customView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent.inject
import sdk.ConfigModule
import sdk.InitParams

class ObvaToEditText : AppCompatEditText {

   /**
    * Resolved by its named qualifier on first .value access. The configured font file is read from
    * its context's assets.
    */
   private val clientContext: Lazy<InitParams> = inject(
        InitParams::class.java,
        qualifier = named("client_context")
    )

    private val configModule: Lazy<ConfigModule> = inject(
        ConfigModule::class.java,
        qualifier = named("config_module")
    )


    constructor(context: Context, attrs: AttributeSet) :
            super(context, attrs) {

        // Layout previews skip the lookup, so neither lazy dependency is resolved there and the
        // default typeface stays.
        if (!isInEditMode) {
            val tf: Typeface = createTypeface(context)
            typeface = tf
        }
    }

    // Uses the configured regular font if one is set, otherwise the bundled default.
    private fun createTypeface(context: Context): Typeface {
        val rootConfig = configModule.value.appConfig
        val themeConfig = rootConfig.themeConfig
        val fonts = themeConfig?.appFont?.regular

        // Null and empty both fall back to the default. A non-empty path is loaded from the client
        // context's assets, not from this view's context.
        return if (!fonts.isNullOrEmpty()) {
            val assetManager = clientContext.value.context.assets
            Typeface.createFromAsset(assetManager, fonts)
        } else {
            Typeface.createFromAsset(context.assets, "font/plus_saw_medium.ttf")
        }
    }

    /**
     * Draws exactly as the superclass does, because the font is set once in the constructor rather
     * than on each draw.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
