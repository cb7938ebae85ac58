/*
 * Shows a full-screen loading overlay that plays the Lottie asset loading.json. The dialog is
 * built by hand with the ProgressDialog style and a transparent window, so only the animation
 * layout is visible over the screen beneath.
 */
package tv.garrorel.app.presentation.base

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.airbnb.lottie.LottieAnimationView
import tv.garrorel.app.R

class LoadingView : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity(), R.style.ProgressDialog)
        val inflater: LayoutInflater = LayoutInflater.from(requireActivity())
        val root = inflater.inflate(R.layout.fragment_loading, null)
        val animationView: LottieAnimationView = root.findViewById(R.id.view_animation_loading)!!
        animationView.setAnimation("loading.json")
        animationView.playAnimation()

        dialog.setContentView(root)

        dialog.window?.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        dialog.setCanceledOnTouchOutside(false)
        // Neither back press nor a touch outside closes it, so the caller must dismiss it.
        dialog.setCancelable(false)
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses without the state-saving check, so the dialog is removed even after state has
        // been saved.
        dismissAllowingStateLoss()
    }
}
