/*
 * The creator's image screen, in its plainest form: the picked or taken picture as it will be posted (no crop
 * frame); next goes on to the post screen with it as an image post.
 */
package com.miriria.creator.ui

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.miriria.creator.ui.square.PostVideoFragment
import contenttype.ContentType
import res.R
import utils.FileUtils

class CropImageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.crop_image, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val uri = Uri.parse(requireArguments().getString("uri"))
        // Decoded from its stream: setImageURI decodes through ImageDecoder, whose file-descriptor source the host (SDK 35, legacy graphics) lacks
        view.findViewById<ImageView>(R.id.crop_preview)!!.setImageBitmap(requireContext().contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream))
        view.findViewById<View>(R.id.crop_done)!!.setOnClickListener {
            val activity = requireActivity() as CreatorActivity
            val post = PostVideoFragment.newInstance(FileUtils.getPathFromUri(uri, activity).orEmpty(), activity.getSoundId(),
                requireArguments().getString("hashTitle").orEmpty())
            post.requireArguments().putString("contentType", ContentType.IMAGE.value)
            activity.loadFragment(post)
        }
    }

    companion object {
        fun newInstance(uri: String, hashTitle: String) = CropImageFragment().apply {
            arguments = bundleOf("uri" to uri, "hashTitle" to hashTitle)
        }
    }
}
