/*
 * Builds a settings screen where a profile's content language and then its viewing language are
 * chosen, each option drawn as an inflated card. The profile being edited arrives through the
 * activity-shared SettingViewModel, is copied into the fragment's own EditLanguageViewModel, and
 * the shared slot is then cleared. Tapping a content-language card updates getContentLanguage,
 * whose observer rebuilds the second container with an English card and a card for the chosen
 * language. Once the local view model exposes an edited profile, it is written back to the shared
 * view model and the fragment pops itself off the back stack.
 */
package tv.garrorel.app.presentation.setting

import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.request.ImageRequest
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.FragmentEditLanguageBinding
import tv.garrorel.app.presentation.base.BaseFragment

class EditLanguageFragment : BaseFragment<FragmentEditLanguageBinding>(FragmentEditLanguageBinding::inflate) {

    /**
     * Scoped to this fragment, while settingViewModel is shared with the hosting activity and
     * carries the profile between screens.
     */
    private val viewModel: EditLanguageViewModel by viewModel()
    private val settingViewModel: SettingViewModel by sharedViewModel()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {

            settingViewModel.selectedProfileForEdit.observe(viewLifecycleOwner) { profile ->
                profile?.let { value ->
                    viewModel.setProfileForEdit(value)
                    // Clearing the shared value after copying it keeps the profile from being
                    // applied again; the null that follows is skipped by the let.
                    settingViewModel.setProfileForEdit(null)
                }
            }

            // The string resource is a format pattern whose placeholder receives "100%", and only
            // that inserted text is colored.
            val middleText = getString(R.string.content_100)

            val desiredText = "100%"
            val desiredColor = ContextCompat.getColor(requireContext(), R.color.base_theme_color)

// Create a SpannableString with the middle text
            val spannableString = SpannableString(String.format(middleText, desiredText))

// Find the start and end indices of the desired text within the middle text
            val startIndex = spannableString.indexOf(desiredText)
            // For a formatted text such as "Get 100% content", startIndex is 4 and endIndex is 8,
            // so exactly the four characters of "100%" get the span.
            val endIndex = startIndex + desiredText.length

// Set the color span for the desired text within the middle text
            spannableString.setSpan(
                ForegroundColorSpan(desiredColor),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            binding.textTitle.text = spannableString
            binding.textTitle2.visibility = View.GONE

            // heroes, langImages and ahaLogos are read by the same index as the emitted language
            // list, so each needs at least as many entries as there are languages; the two
            // drawable lists hold two entries each.
            val heroes =
                viewModel.getActors()
            val langImages = listOf(
                R.drawable.ic_icon_telugu,
                R.drawable.ic_icon_tamil,
            )
            val ahaLogos = listOf(
                R.drawable.ic_aha_telugu,
                R.drawable.aha_tamil_logo,
            )
            // Read once before collecting so cards matching the stored content language start
            // checked and focused.
            val selectedLang = viewModel.getContentLang()
            viewModel.getLanguages()
                .collect{ list ->
                    list.forEachIndexed { index, item ->
                        val card =
                            layoutInflater.inflate(R.layout.layout_language_card, null)
                        val textView = card.findViewById<TextView>(R.id.text_title)!!
                        val langLogo = card.findViewById<ImageView>(R.id.text_script)!!
                        langLogo.setImageResource(langImages[index])
                        val appLogo = card.findViewById<ImageView>(R.id.image_logo)!!
                        appLogo.setImageResource(ahaLogos[index])
                        textView.text = item
                        // The width query parameter is added to the actor image URL before Coil
                        // loads it asynchronously into the card's background view.
                        val image = heroes[index] + "?width=250"
                        val bgImg = card.findViewById<ImageView>(R.id.image_hero)!!
                        val imageLoader = Coil.imageLoader(bgImg.context)
                        val request = ImageRequest.Builder(bgImg.context)
                            .data(image)
                            .target(bgImg)
                            .build()
                        imageLoader.enqueue(request)
                        binding.container.addView(card)

                        val checkbox = card.findViewById<CheckBox>(R.id.cb_language)!!

                        card.setOnClickListener {
                            viewModel.setLanguage(item)
                        }
                        // Focus is mirrored into the selected state so the card's selected styling
                        // follows focus as it moves between cards.
                        card.setOnFocusChangeListener { _, hasFocus ->
                            card.isSelected = hasFocus
                        }
                        if(!selectedLang.isNullOrEmpty()){
                            if(selectedLang == textView.text){
                                card.requestFocus()
                                checkbox.isChecked = true
                            }
                        }
                        // Every card registers its own observer on the same LiveData, so a new
                        // content language checks and focuses the matching card and unchecks all
                        // others; a null value leaves every checkbox unchanged.
                        viewModel.getContentLanguage().observe(viewLifecycleOwner) {
                            if (it != null) {
                                if (it == textView.text) {
                                    card.requestFocus()
                                    checkbox.isChecked = true
                                } else {
                                    checkbox.isChecked = false
                                }
                            }
                        }
                    }
                }
        }

        // Runs for each non-null content language, rebuilding the viewing-language cards in
        // container2 to match it.
        viewModel.getContentLanguage().observe(viewLifecycleOwner) {
            if (it != null) {
                viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                    // Keep only the first child (the header) before rebuilding the cards
                    viewModel.getViewingLanguage().removeObservers(viewLifecycleOwner)
                    while (binding.container2.childCount > 1) {
                        binding.container2.removeViewAt(binding.container2.childCount - 1)
                    }

                    // getColoredSpanned wraps the word in a font tag, and Html.fromHtml turns that
                    // tag into colored text.
                    val englishTitleHtml =
                        "Read  ${getColoredSpanned("Content", "#FF6D2E")} in English"
                    binding.textTitle21.text = Html.fromHtml(englishTitleHtml)
                    val teluguTitleHtml =
                        "తెలుగులో ${getColoredSpanned("కంటెంట్", "#FF6D2E")} చదవండి"
                    binding.textTitle22.text = Html.fromHtml(teluguTitleHtml)
                    binding.textTitle22.visibility = View.VISIBLE
                    val appLogo =
                        listOf(
                            R.drawable.ic_aha_menu,
                            R.drawable.ic_aha_telugu,
                        )
                    // Position 0 is the localized English label and position 1 is the chosen
                    // content language, matching the order of appLogo.
                    val appLogoList = listOf(
                        getString(R.string.english),
                        it
                    )

                    appLogo.forEachIndexed { index, logo ->
                        val selectedText = appLogoList[index]
                        // Computed per card from selectedText, so it only affects the second card.
                        // With content language "Telugu", card 0 shows English with
                        // ic_english_lang_bg and content_english, while card 1 shows telugu_te,
                        // ic_icon_telugu, content_telugu and ic_aha_telugu.
                        val isTeluguLang = selectedText == "Telugu"
                        // Chosen from the content language rather than from selectedText, so both
                        // cards load the same actor image.
                        val imgUrl = viewModel.getNameActorImage(it == "Telugu")
                        val langImages = listOf(
                            R.drawable.ic_english_lang_bg,
                            if (isTeluguLang) R.drawable.ic_icon_telugu else R.drawable.ic_icon_tamil
                        )
                        val textList = listOf(
                            getString(R.string.content_english),
                            getString(if (isTeluguLang) R.string.content_telugu else R.string.content_tamil)
                        )
                        val card =
                            layoutInflater.inflate(R.layout.layout_content_card, null)
                        val textTitle = card.findViewById<TextView>(R.id.text_title)!!
                        val textDescription = card.findViewById<TextView>(R.id.text_description)!!

                        val langLogo = card.findViewById<ImageView>(R.id.text_script)!!
                        langLogo.setImageResource(langImages[index])
                        val appLogo = card.findViewById<ImageView>(R.id.image_logo)!!
                        // The first card takes its logo from the list; the second picks the Telugu
                        // or Tamil logo from isTeluguLang.
                        if (index != 0) {
                            appLogo.setImageResource(if (isTeluguLang) R.drawable.ic_aha_telugu else R.drawable.aha_tamil_logo)
                        } else {
                            appLogo.setImageResource(logo)
                        }
                        // Any value other than "Telugu" or "Tamil", including the English label,
                        // falls back to the English title.
                        textTitle.text = if (selectedText == "Telugu") {
                            getString(R.string.telugu_te)
                        } else {
                            if (selectedText == "Tamil") {
                                getString(R.string.tamil_ta)
                            } else {
                                getString(R.string.english)
                            }
                        }

                        textDescription.text = textList[index]
                        val image = imgUrl + "?width=250"
                        val imageBg = card.findViewById<ImageView>(R.id.image_hero)!!
                        val imageLoader = Coil.imageLoader(imageBg.context)
                        val request = ImageRequest.Builder(imageBg.context)
                            .data(image)
                            .target(imageBg)
                            .build()
                        imageLoader.enqueue(request)
                        // Position 0 holds the kept header, so the English card goes directly
                        // after it and the language card is appended after that.
                        if (index == 0) {
                            binding.container2.addView(card, 1)
                        } else {
                            binding.container2.addView(card)
                        }

                        val checkbox = card.findViewById<CheckBox>(R.id.cb_language)!!

                        card.setOnClickListener {
                            // Stores the card's label as the viewing language; for the English
                            // card this is the localized R.string.english text.
                            viewModel.setViewingLanguage(selectedText)
                        }
                        card.setOnFocusChangeListener { _, hasFocus ->
                            card.isSelected = hasFocus
                        }
                        // Only the card whose label equals the viewing language stays checked; a
                        // null value leaves checkboxes as they are.
                        viewModel.getViewingLanguage().observe(viewLifecycleOwner) {viewingLanguage ->
                            viewingLanguage?.let {
                                checkbox.isChecked = (selectedText == viewingLanguage)
                            }
                        }
                    }
                }


            }
        }

        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            // The button label comes from the view model's localized text for the key "next".
            binding.button2.text = viewModel.getLocalizedText("next")
            binding.button2.setOnClickListener {
                viewModel.onNextBtnClick()
            }
            viewModel.getSelectedProfileForEdit().observe(viewLifecycleOwner) {
                if(it != null) {
                    // Removing the shared observer first keeps the block near the top from
                    // receiving this profile back, copying it into viewModel and clearing it to
                    // null again.
                    settingViewModel.selectedProfileForEdit.removeObservers(viewLifecycleOwner)
                    settingViewModel.setProfileForEdit(it)
                    // Once the profile has been handed back, the fragment removes itself to return
                    // to the previous screen.
                    requireActivity().supportFragmentManager.popBackStack()
                }
            }
        }
    }
    /**
     * Returns an HTML font tag for Html.fromHtml; color is inserted as given, for example
     * "#FF6D2E", without quotes.
     */
    private fun getColoredSpanned(text: String, color: String): String {
        return """<font color=$color>$text</font>"""
    }

}
