/*
 * The microdrama view's config prop as JS sends it; the view manager keeps it as it came.
 */
package com.ixletor.model

class MicrodramaConfigPayload
