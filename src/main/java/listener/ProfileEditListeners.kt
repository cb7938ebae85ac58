/*
 * The profile edit's field watchers (each shows its count and lets the edit be saved; the username is checked
 * against the backend once typing pauses) and its discard-change dialog's answers.
 */
package listener

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.lifecycleScope
import com.miriria.profile.fragment.ProfileEditFragment
import dialog.ConfirmationDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import utils.setActive
import utils.setInactive
import utils.stripPrefix

/** The pending username check and the name it asks about (answers for older names are ignored). */
var searchJob: Job? = null
var searchedUserName: String? = null

abstract class CountingWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}

class NameTextWatcher(private val fragment: ProfileEditFragment) : CountingWatcher() {
    override fun afterTextChanged(s: Editable?) {
        fragment.binding?.tvTextCount?.text = "${s?.length ?: 0}/50"
        fragment.binding?.rvSave?.setActive()
    }
}

class BioTextWatcher(private val fragment: ProfileEditFragment) : CountingWatcher() {
    override fun afterTextChanged(s: Editable?) {
        fragment.binding?.tvBioCount?.text = "${s?.length ?: 0}/200"
        fragment.binding?.rvSave?.setActive()
    }
}

class UserNameTextWatcher(private val fragment: ProfileEditFragment) : CountingWatcher() {
    override fun afterTextChanged(s: Editable?) {
        fragment.binding?.tvUserNameCount?.text = "${s?.length ?: 0}/15"
        val userName = s.toString().stripPrefix("@")
        if (userName == fragment.typedUserName) return
        fragment.typedUserName = userName
        fragment.binding?.rvSave?.setInactive()
        searchJob?.cancel()
        searchedUserName = userName
        searchJob = fragment.lifecycleScope.launch {
            delay(500)
            fragment.requestUserNameCheck(userName)
        }
    }
}

/** The discard-change dialog: its first button (cancel) stays on the screen, its second (exit) leaves it. */
class DialogClickListener(private val fragment: ProfileEditFragment, private val dialog: ConfirmationDialog) : (Int) -> Unit {
    override fun invoke(button: Int) {
        dialog.dismiss()
        if (button == 2) fragment.activity?.onBackPressed()
    }
}
