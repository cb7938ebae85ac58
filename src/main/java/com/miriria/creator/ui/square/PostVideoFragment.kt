/*
 * The creator's post screen: the post's text and the post button. Its arguments are the content's file, the
 * chosen sound and the hashtag title (newInstance), or for a text post the creator's intent extras
 * ("contentType"). A posted item is reported to the host (CreatorListener.onContentUploaded), which closes.
 */
package com.miriria.creator.ui.square

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import listener.CreatorListener
import org.koin.androidx.viewmodel.ext.android.viewModel
import post.PostType
import res.R
import viewmodel.PostVideoViewModel

open class PostVideoFragment : Fragment() {
    private val viewModel: PostVideoViewModel by viewModel()

    /** The original video's id for a repost; null for new content. */
    protected open fun repostOf(): String? = null

    fun getPostType(): String = arguments?.getString("contentType") ?: PostType.VIDEO.getValue()

    /** Steps back to the previous creator screen; with none left, the creator closes. */
    fun navigateBack(closeIfFirst: Boolean) {
        if (parentFragmentManager.backStackEntryCount > 1) parentFragmentManager.popBackStack()
        else if (closeIfFirst) activity?.finish()
    }

    protected open fun backPressCallback(): OnBackPressedCallback = PostVideoBackPressCallback(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressCallback())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.post_video, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val description = view.findViewById<EditText>(R.id.description_input)!!
        description.setText(arguments?.getString("hashTitle").orEmpty())
        view.findViewById<View>(R.id.post_button)!!.setOnClickListener {
            it.isEnabled = false
            lifecycleScope.launch {
                viewModel.post(description.text.toString(), getPostType(), arguments?.getString("soundId"), repostOf(),
                arguments?.getString("path"))
                    .onSuccess { id ->
                        (activity as? CreatorListener)?.onContentUploaded(id)
                        activity?.finish()
                    }
                    .onFailure { error ->
                        it.isEnabled = true
                        Toast.makeText(requireContext(), error.message, Toast.LENGTH_SHORT).show()
                    }
            }
        }
    }

    companion object {
        /** fromUpload: the video was imported from the gallery rather than recorded. */
        fun newInstance(path: String, soundId: String?, hashTitle: String, fromUpload: Boolean = false) = PostVideoFragment().apply {
            arguments = bundleOf("path" to path, "soundId" to soundId, "hashTitle" to hashTitle, "fromUpload" to fromUpload)
        }
    }
}
