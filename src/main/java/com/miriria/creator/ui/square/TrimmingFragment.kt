/*
 * The creator's trimmer, in its plainest form: the recorded or imported video plays, uncut; next goes on to the
 * post screen with it. Its extras (TrimmerPrepareJob) name the chosen sound.
 */
package com.miriria.creator.ui.square

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.miriria.creator.ui.CreatorActivity
import res.R

class TrimmingFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.trimming, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        val path = args.getString("path").orEmpty()
        view.findViewById<VideoView>(R.id.trim_preview)!!.apply { setVideoPath(path); start() }
        view.findViewById<View>(R.id.trim_next)!!.setOnClickListener {
            val extras = args.getBundle("extras")
            (requireActivity() as CreatorActivity).loadFragment(PostVideoFragment.newInstance(path, extras?.getString("soundId"),
                args.getString("hashTitle").orEmpty(), extras?.getString("uploadSource") == "gallery-upload"))
        }
    }

    companion object {
        fun newInstance(path: String, extras: Bundle, hashTitle: String) = TrimmingFragment().apply {
            arguments = bundleOf("path" to path, "extras" to extras, "hashTitle" to hashTitle)
        }
    }
}
