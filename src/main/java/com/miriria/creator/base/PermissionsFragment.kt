/*
 * The creator's first screen: asks for the camera, microphone and media permissions the camera screen needs.
 * Refused, the creator closes with a message; granted, the camera screen follows: the square photo screen
 * (CreatorFragment) for an "image" content type, else the vertical video screen (VerticalCreatorFragment).
 */
package com.miriria.creator.base

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.miriria.creator.ui.CreatorActivity
import com.miriria.creator.ui.square.CreatorFragment
import com.miriria.creator.ui.vertical.VerticalCreatorFragment
import contenttype.ContentType
import res.R

class PermissionsFragment : Fragment() {
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (result.isNotEmpty() && result.values.all { it }) {
            val creator = requireActivity() as CreatorActivity
            // The camera screen stays the start screen when the creator comes back to the foreground.
            CreatorActivity.setNavigated(true)
            creator.loadFragment(if (creator.intent?.getStringExtra("contentType") == ContentType.IMAGE.value)
                CreatorFragment.newInstance(ContentType.IMAGE.value) else VerticalCreatorFragment.createInstance())
        } else {
            Toast.makeText(requireContext(), R.string.creator_permissions_denied, Toast.LENGTH_SHORT).show()
            requireActivity().finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val media = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_VIDEO
        else Manifest.permission.READ_EXTERNAL_STORAGE
        permissionLauncher.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, media))
    }

    companion object {
        fun newInstance() = PermissionsFragment()
    }
}
