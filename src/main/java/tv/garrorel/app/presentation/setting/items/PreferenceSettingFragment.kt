/*
 * Shows a list of leagues for the user's preference settings, or an empty-state view when there
 * are none. Once the view exists, a lifecycle coroutine asks the view model to load the league
 * preference, fills in the two instruction texts, sets a wrapping flexbox layout and observes the
 * view model's league LiveData. Each emission swaps between the list and the empty view. The same
 * view model is passed into each list adapter, so the list works with the state this fragment
 * observes.
 */
package tv.garrorel.app.presentation.setting.items

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.FragmentPreferenceSettingBinding
import tv.garrorel.app.network.model.UserSettings
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.setting.LeagueListAdapter

class PreferenceSettingFragment :
    BaseFragment<FragmentPreferenceSettingBinding>(FragmentPreferenceSettingBinding::inflate) {

    private val viewModel: UserPreferenceViewModel by viewModel()

    @SuppressLint("WrongConstant")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view lifecycle, so this work is cancelled when the fragment's view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel.getLeaguePreference()
            binding.apply {
                setPreferenceSettingsText(settingDeviceText3)
                setPreferenceSettingsText(preferenceSettingsDesc)
                val leagueListRecyclerView = leagueListRecyclerView
                // Flexbox lays league items left to right in rows, wrapping to a new row when one
                // fills up.
                val flexboxLayoutManager = FlexboxLayoutManager(context)
                flexboxLayoutManager.flexDirection = FlexDirection.ROW
                flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START
                leagueListRecyclerView.layoutManager = flexboxLayoutManager
                settingPreferenceframeLayout9.isFocusable = false
                settingPreferenceframeLayout9.isFocusableInTouchMode = false
                val leagueListLiveData = viewModel.leagueList
                // The observer is tied to viewLifecycleOwner and is removed when the view is
                // destroyed; LiveData also delivers its current value on registration.
                leagueListLiveData.observe(viewLifecycleOwner) { model ->
                    val leagueList = model?.data?.data
                    // A null model, null data, null list or empty list all take the empty-state
                    // branch.
                    if (model != null && model.data != null && leagueList != null && leagueList.isNotEmpty()) {
                        emptyPreferenceView.visibility = View.GONE
                        leageListContainer.visibility = View.VISIBLE
                        val leagues: ArrayList<UserSettings> = model.data?.data ?: arrayListOf()
                        // A new adapter is built on every non-empty emission, replacing the
                        // previous one.
                        leagueListRecyclerView.adapter = LeagueListAdapter(leagues, viewModel)
                    } else {
                        emptyPreferenceView.visibility = View.VISIBLE
                        leageListContainer.visibility = View.GONE
                    }
                }
            }

        }
    }

    private fun setPreferenceSettingsText(text: TextView) {
        val spannableStringBuilder = SpannableStringBuilder()
            .append(getString(R.string.preference_instruction)).append(" ")
        // Marks where the bold part starts: if the first string is 10 characters, the space makes
        // this 11.
        val startIndex = spannableStringBuilder.length
        spannableStringBuilder.append(getString(R.string.preference_instruction_settings))
        // Bolds only the appended settings text; inclusive-exclusive means text inserted at the
        // start would be bold, but text added at the end would not.
        spannableStringBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            startIndex,
            spannableStringBuilder.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        text.text = spannableStringBuilder
    }
}
