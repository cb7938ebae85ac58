/*
 * Screen for changing the text of an existing comment. It reads the original message, profile
 * image and identifiers from the launching intent and fills the input, keeping the save button
 * disabled until the trimmed text is non-empty and differs from the original. Save builds an
 * EditCommentReqDto, passes it to CommentViewModel and collects the returned EditCommentState flow.
 * Success returns the trimmed text to the caller and finishes; Failure only hides the loader. All
 * methods share the nullable binding, which onDestroy clears, so every access uses safe calls.
 */
package com.miriria.presentation.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import state.EditCommentState

import com.miriria.domain.entities.feed.comment.EditCommentReqDto

import config.UiConfig

import util.ActivityRegistry
import util.LocaleHelper

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch

import loader.LoadingState

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent.inject

import config.ConfigModule

import base.AppBaseActivity

import res.R

import utils.UiUtils

import viewmodel.CommentViewModel

import databinding.ActivityEditCommentBinding

/**EditCommentActivity allows to user to edit a comment **/
class EditCommentActivity : AppBaseActivity() {

    /** Delegate injection of VM instance **/
    private val viewModel: CommentViewModel by viewModel()

    /**Delegate injection of necessary app configurations, used to apply the app language **/
    private val configModule: ConfigModule by inject<ConfigModule>(
        ConfigModule::class.java,
        named("config_module")
    )

    /** instance of the binding **/
    private var binding: ActivityEditCommentBinding? = null

    /**
     * method to disable the view
     * */
    private fun TextView.disableView() {
        // Sets opacity to 20% and turns off both clickable and enabled, so the save click listener
        // cannot fire while the button is dimmed.
        this.apply {
            alpha = 0.2f
            isClickable = false
            isEnabled = false
        }
    }

    /**
     * method to enable the view
     * */
    private fun TextView.enableView() {
        // Reverses disableView exactly, restoring full opacity and click handling.
        this.apply {
            alpha = 1f
            isClickable = true
            isEnabled = true
        }
    }

    /**
     * method to edit a comment, collects the submit state flow in the lifecycle scope
     * */
    private fun editComment() {
        // Each save tap launches a coroutine that collects the state flow; launchIn(this) ties
        // collection to that coroutine, so it ends when lifecycleScope is cancelled with the
        // activity.
        lifecycleScope.launch {
            buildSubmitFlow()
                .onEach { state ->
                    handleState(state)
                }.launchIn(this)
        }
    }

    /**
     * Builds a edited object and post it to VM
     * */
    private fun buildSubmitFlow(): Flow<EditCommentState> {
        var editCommentReqDto: EditCommentReqDto? = null
        // Only this branch passes POST_ID; the other branch leaves postId to the constructor's
        // default, so the request carries a post reference only when one came in the intent.
        if (intent.getStringExtra("POST_ID").toString().isNotEmpty()) {
            editCommentReqDto = EditCommentReqDto(
                videoId = intent.getStringExtra("VIDEO_ID").orEmpty(),
                message = binding?.commentInput?.text.toString().trim(),
                postId = intent.getStringExtra("POST_ID"),
                commentRefId = intent.getStringExtra("COMMENT_REF_ID")
            )
        } else {
            editCommentReqDto = EditCommentReqDto(
                videoId = intent.getStringExtra("VIDEO_ID").orEmpty(),
                message = binding?.commentInput?.text.toString().trim(),
                commentRefId = intent.getStringExtra("COMMENT_REF_ID")
            )
        }
        // The edit is requested first and the state flow is fetched afterwards, so the caller
        // starts collecting after the request has been issued.
        viewModel.editComment(editCommentReqDto)
        return viewModel.getEditCommentState()
    }


    /**
     * method to populate extra data to view after the activity has received
     * */
    private fun populateViews() {
        // The input is filled here, before setupListeners attaches the TextWatcher, so the initial
        // text does not run the enable check.
        binding?.commentInput?.setText(intent.getStringExtra("MESSAGE"))
        binding?.profileImage?.setImageURI(intent.getStringExtra("PROFILE_URL"))
        // The save button starts disabled because the input still equals the original MESSAGE.
        binding?.saveButton?.disableView()
        setupListeners()
    }

    /**
     * method to handle submit changes resp
     * @param state
     * */
    private fun handleState(state: EditCommentState) {
        when (state) {
            is EditCommentState.Loading -> {
                LoadingState.showLoader(this)
            }
            is EditCommentState.Success -> {
                LoadingState.hideLoader()
                // A fresh result intent; it shadows the activity's own intent inside this branch.
                val intent = Intent()
                intent.putExtra(
                    "UPDATED_COMMENT",
                    binding?.commentInput?.text.toString().trim()
                )
                // Result code 110 and the UPDATED_COMMENT extra are what the launching screen
                // receives on a successful edit.
                setResult(110, intent)
                finish()
            }
            is EditCommentState.Failure -> {
                // On failure the screen stays open with the edited text intact, so the user can
                // tap save again.
                LoadingState.hideLoader()
            }
            else -> {
                // NOOP
            }
        }
    }

    /**
     * method to setup onclick listeners
     * */
    private fun setupListeners() {
        binding?.backButton?.setOnClickListener {
            UiUtils.hideKeyboard(this)
            goBack()
        }
        binding?.saveButton?.setOnClickListener {
            UiUtils.hideKeyboard(this)
            editComment()
        }
        binding?.commentInput?.addTextChangedListener(object : TextWatcher {
            /**
             * text changed listener which detects the enable changed
             * @param s
             * */
            override fun afterTextChanged(s: Editable?) {
                // Blank input always disables save. Otherwise the trimmed text is compared
                // with MESSAGE; for example, original "hi" and input "hi " or "hi" disables save,
                // while input "ho" enables it.
                if (s.toString().trim().isNotEmpty()) {
                    if (binding?.commentInput?.text.toString().trim() != intent.getStringExtra("MESSAGE")) {
                        binding?.saveButton?.enableView()
                    } else {
                        binding?.saveButton?.disableView()
                    }
                } else {
                    binding?.saveButton?.disableView()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //NOOP
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //NOOP
            }
        })
    }

    /**
     * method to go back
     * */
    private fun goBack() {
        onBackPressed()
    }

    /**
     * This method is used to setup layout with given design layout
     * */
    private fun setupToolbar(layout: ConstraintLayout) {
        // The container is emptied first, so exactly one toolbar is present after this call.
        layout.removeAllViews()
        val inflater = LayoutInflater.from(this)
        // The toolbar is inflated with attachToRoot false and added manually once its views have
        // been looked up.
        val toolbar: View = inflater.inflate(
            if (UiConfig.isAlternateToolbar())
                R.layout.layout_miriria_toolbar_b
            else
                R.layout.layout_miriria_toolbar_default,
            layout,
            false
        )
        try {
            var button: View? = null
            var constraintLayout: View? = null
            // The alternate layout uses constraintLayoutStart as the back target; the default
            // layout uses the goBack image. Only one of button and constraintLayout is non-null,
            // so only one back listener is set.
            val headerTextView: TextView = if (UiConfig.isAlternateToolbar()) {
                constraintLayout = toolbar.findViewById<ConstraintLayout>(R.id.constraintLayoutStart)
                toolbar.findViewById<TextView>(R.id.custom_toolbar_header_image)!!
            } else {
                button = toolbar.findViewById<ImageView>(R.id.goBack)
                toolbar.findViewById<TextView>(R.id.header_text)!!
            }
            layout.addView(toolbar)
            // The header text is set after addView, so the toolbar is already in the container
            // when its label and colour are applied.
            headerTextView.text =
                resources.getString(R.string.edit_comment)
            headerTextView.setTextColor(
                Color.parseColor(
                    UiUtils.getToolbarTextColor(
                        this
                    )
                )
            )
            button?.setOnClickListener {
                UiUtils.hideKeyboard(this)
                goBack()
            }
            constraintLayout?.setOnClickListener {
                UiUtils.hideKeyboard(this)
                goBack()
            }
        } catch (exception: Exception) {
            // Any exception, such as a failed view cast or a colour string Color.parseColor cannot
            // read, is printed and the remaining toolbar setup steps are skipped.
            exception.printStackTrace()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // The configured language is applied as an override configuration before the base context
        // is attached, so this screen's resources resolve in that locale.
        applyOverrideConfiguration(LocaleHelper.createConfiguration(configModule.getConfig().language))
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // toolbarContainer is nullable on the binding, so the toolbar is built only when the
        // inflated layout provides the container.
        binding = ActivityEditCommentBinding.inflate(layoutInflater).also {
            val toolbar = it.toolbarContainer
            if (toolbar != null) {
                setupToolbar(toolbar)
            }
        }
        setContentView(binding?.root)
        // Registration here is paired with the unregister call in onDestroy.
        ActivityRegistry.add(this)
        populateViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing and nulling the binding means no views are held after destruction; later safe
        // calls on binding then do nothing.
        binding?.unbind()
        binding = null
        ActivityRegistry.remove(this)
    }
}
