/*
 * The microdrama view's config prop as JS sends it; the view manager maps its end behavior onto the view's config.
 */
package com.ixletor.model

class MicrodramaConfigPayload(val endBehavior: String? = null)
