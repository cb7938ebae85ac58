/*
 * Enabled back-press callback for PostVideoFragment that either ends the whole flow or steps back
 * one screen, updating CreatorSession in both cases.
 */
package com.miriria.creator.ui.square

import androidx.activity.OnBackPressedCallback

import post.PostType
import session.CreatorSession

class PostVideoBackPressCallback(private val fragment: PostVideoFragment) : OnBackPressedCallback(true) {
    /**
     * A null arguments bundle counts as not a draft, so the choice then rests on the post type
     * alone.
     */
    override fun handleOnBackPressed() {
        // Drafts and text posts close the hosting activity
        if (fragment.arguments?.containsKey("draft_data") == true
            || PostType.TEXT.getValue() == fragment.getPostType()
        ) {
            CreatorSession.instance.clear()
            fragment.activity?.finish()
        } else {
            // Here the session is only marked inactive, not cleared as in the branch above.
            fragment.navigateBack(true)
            CreatorSession.instance.setActive(false)
        }
    }
}
