/*
 * The settings' share destination (action_to_share, argument userId): asks to share the user's profile and hands it
 * to the host's share callback (gISdkCallback.b), as the feed's share button does for a video.
 */
package com.miriria.profile.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.miriria.domain.entities.config.ShareData
import config.ConfigModule
import res.R

class ShareProfileDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val userId = arguments?.getString("userId")
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.share_profile)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.share) { _, _ ->
                ConfigModule.getInstance().gISdkCallback?.b(ShareData("userId=$userId"))
            }
            .create()
    }
}
