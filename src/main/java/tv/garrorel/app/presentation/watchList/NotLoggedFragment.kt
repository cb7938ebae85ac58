/*
 * Shows the login prompt for users who are not logged in. The button and title texts come from
 * NotLoggedViewModel's LiveData, and a click on the button asks the host activity to open the QR
 * screen. Focus is kept on the single login button: its four D-pad neighbours point back to
 * itself, and the root passes any focus it gets to the button.
 */
package tv.garrorel.app.presentation.watchList

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.databinding.NotLoginBinding
import tv.garrorel.app.presentation.INavigation
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.menu.NavigationMenuCallback

class NotLoggedFragment : BaseFragment<NotLoginBinding>(NotLoginBinding::inflate) {

    private val viewModel: NotLoggedViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.buttonTxt.observe(viewLifecycleOwner) {
            binding.loginButton.text = it
        }
        viewModel.guestTitleTxt.observe(viewLifecycleOwner) {
            binding.guestTitle.text = it
        }
        // The host activity must implement INavigation, or this cast throws.
        binding.loginButton.setOnClickListener {
            (requireActivity() as INavigation).goToQrFragment()
        }

        binding.loginButton.setOnKeyListener { v, keyCode, event ->
            var result = false
            // Both down and up events for left are consumed, so focus never moves by itself. The
            // menu opens only on key-up, once per press.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if(event.action == KeyEvent.ACTION_UP) {
                    v.clearFocus()
                    (requireActivity() as NavigationMenuCallback).navMenuToggle(true)
                }
                result = true
            }
            result
        }

        binding.loginButton.nextFocusUpId = binding.loginButton.id
        binding.loginButton.nextFocusDownId = binding.loginButton.id
        binding.loginButton.nextFocusLeftId = binding.loginButton.id
        binding.loginButton.nextFocusRightId = binding.loginButton.id

        binding.root.setOnFocusChangeListener { view, hasFocus ->
            if(hasFocus) binding.loginButton.requestFocus()
        }

        binding.loginButton.requestFocus()
    }
}
