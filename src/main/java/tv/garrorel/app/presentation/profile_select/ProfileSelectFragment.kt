/*
 * Shows the profile picker screen, with its texts and profile list taken from a view model shared
 * with the hosting activity. Each time the profile list is emitted, the RecyclerView gets a new
 * horizontal adapter built with the selected profile, and then the list takes focus. Manage and
 * add-profile actions go to ProfileSelectActivity, so the fragment must be hosted by that
 * activity.
 */
package tv.garrorel.app.presentation.profile_select

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import tv.garrorel.app.databinding.FragmentProfileSelectBinding
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.details.presentation.DetailLayoutManager

class ProfileSelectFragment :
    BaseFragment<FragmentProfileSelectBinding>(FragmentProfileSelectBinding::inflate) {

    internal val viewModel: ProfileSelectViewModel by sharedViewModel()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {

            viewModel.manageBtnTxt.observe(viewLifecycleOwner) {
                manageProfileBtn.text = it
            }
            viewModel.chooseProfileTxt.observe(viewLifecycleOwner) {
                profileSelectTitle.text = it
            }
            // The manage button listener and the goToAddProfile observer are set inside this
            // callback, so they exist only after profiles first emits.
            viewModel.profiles.observe(viewLifecycleOwner) { profList ->
                viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                    // A null selection becomes a blank default for the adapter.
                    val def = viewModel.getSelectedProfile() ?: ""
                    rvProfileSelect.apply {
                        setHasFixedSize(true)
                        layoutManager =
                            DetailLayoutManager(requireContext()).apply {
                                orientation = RecyclerView.HORIZONTAL
                            }
                        adapter = ProfileAdapter(profList!!.filterNotNull(), def) {
                            viewModel.onProfileClick(it)
                        }
                    }
                    // Posting delays focus until after layout, so the new adapter's items exist
                    // when the list takes focus.
                    rvProfileSelect.post {
                        binding.rvProfileSelect.requestFocus()
                    }
                }
                binding.manageProfileBtn.setOnClickListener {
                    (requireActivity() as ProfileSelectActivity).onManageProfile()
                }
                viewModel.goToAddProfile.observe(viewLifecycleOwner) {
                    if (it == true)
                        (requireActivity() as ProfileSelectActivity).addProfile()
                }
            }


        }

    }
}
