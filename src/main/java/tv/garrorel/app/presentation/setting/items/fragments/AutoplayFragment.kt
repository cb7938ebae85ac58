/*
 * Shows an autoplay toggle and an on/off label, both based on the shared SettingViewModel. Once
 * the view lifecycle is created, the toggle and label are set from the saved state. Focus is given
 * only to the toggle, and the change listener is attached last, so setting the initial state does
 * not trigger a save. Each later change saves the new state and updates the label.
 */
package tv.garrorel.app.presentation.setting.items.fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.FragmentAutoplayBinding
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.setting.SettingViewModel

class AutoplayFragment : BaseFragment<FragmentAutoplayBinding>(FragmentAutoplayBinding::inflate) {
    private val settingsViewModel: SettingViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            binding.toggleAutoPlay.isChecked = settingsViewModel.autoPlayEnabled()
            binding.toggleAutoPlay.isFocusable = true
            // Focusable but not in touch mode, so directional-pad focus lands on the toggle while
            // the surrounding frame never takes focus.
            binding.toggleAutoPlay.isFocusableInTouchMode = false
            binding.frameLayoutAutoplay.isFocusable = false
            binding.frameLayoutAutoplay.isFocusableInTouchMode = false
            setAutoplayStatusText(settingsViewModel.autoPlayEnabled())
            setToggleListener()
        }
    }

    private fun setAutoplayStatusText(isChecked : Boolean){
       if(isChecked){
           binding.tvAutoplayStatus.text = resources.getString(R.string.autoplay_on)
       }else{
           binding.tvAutoplayStatus.text = resources.getString(R.string.autoplay_off)
       }
    }

    private fun setToggleListener(){
        binding.toggleAutoPlay.setOnCheckedChangeListener { compoundButton, b ->
            settingsViewModel.saveAutoPlayStatus(b)
            setAutoplayStatusText(b)
        }
    }
}
