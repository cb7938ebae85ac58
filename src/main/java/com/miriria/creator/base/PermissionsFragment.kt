/*
 * The creator's first screen: asks for the camera, microphone and media permissions the camera screen needs.
 * Refused, the creator closes with a message; granted, the camera screen (VerticalCreatorFragment, not in the
 * build: it runs on a device camera) would follow.
 */
package com.miriria.creator.base

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import res.R

class PermissionsFragment : Fragment() {
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (result.values.all { it }) {
            kj0.a_2.log("creator permissions granted")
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
