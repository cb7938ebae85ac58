/*
 * Lets the user edit their name, username, bio and profile photo, and sends each change through
 * ProfileEditViewModel. Photos come from the camera or the system photo picker. They pass through
 * an oval 1:1 cropper and are uploaded at once as a base64 JPEG data URI, separately from the text
 * fields. Username checks, image uploads and the final save each collect a view-model flow on
 * lifecycleScope into a handler that switches progress, error and save-button views. All view
 * access goes through the nullable binding, which is set in onCreateView and cleared in onDestroyView.
 */
package com.miriria.profile.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import base.BaseFragment

import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.miriria.domain.entities.APIError
import com.miriria.domain.entities.profile.EditProfileImageReqDto
import com.miriria.domain.entities.profile.EditProfileReqDto
import com.miriria.profile.viewstate.UserDetailParcelable
import com.google.gson.Gson
import com.google.gson.JsonParseException

import config.ConfigModule

import databinding.FragmentProfileEditBinding

import dialog.ConfirmationDialog
import dialog.MessageDialog

import editstate.ImageUploadState
import editstate.ProfileUpdateState

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

import kotlinx.coroutines.launch

import listener.BioTextWatcher
import listener.DialogClickListener
import listener.NameTextWatcher
import listener.UserNameTextWatcher
import listener.searchJob
import listener.searchedUserName

import network.ApiErrorException

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent.inject

import permission.registerPermissionLauncher
import permission.requestCameraPermission
import permission.requestGalleryPermission

import res.R

import toast.CustomToast
import toast.customErrorToast

import usernamecheck.UserNameState

import utils.hideKeyboard
import utils.isValidName
import utils.setActive
import utils.setInactive
import utils.showPermissionDenied
import utils.stripPrefix

import viewmodel.ProfileEditViewModel

class ProfileEditFragment : BaseFragment() {

    private val viewModel: ProfileEditViewModel by viewModel()
    var binding: FragmentProfileEditBinding? = null
    private var userDetail: UserDetailParcelable? = null
    private val configModule: ConfigModule by inject(ConfigModule::class.java, named("config_module"))
    /**
     * Temp file the camera app writes into. requestImageSource sets it before the camera is
     * launched, and cameraLauncher reads it back to start the crop.
     */
    private var cameraImageFile: File? = null
    var typedUserName: String = ""
    /**
     * Runs when the cropper returns. It shows the cropped image, re-reads it as a Bitmap, encodes
     * it and starts the upload straight away, without waiting for the Save button. Like the other
     * launchers, it is registered as a property initializer so the registration happens while the
     * fragment is being created, as the Activity Result API requires.
     */
    private val cropLauncher = registerForActivityResult(
        CropImageContract()
    ) { result ->
        if (result.isSuccessful) {
            val resultUri = result.uriContent
            binding?.ivUserImage?.setImageURI(resultUri)

            // ImageDecoder exists only from API 28 (P). Older devices fall back to the MediaStore
            // bitmap loader for the same content URI.
            val bitmap: Bitmap? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ImageDecoder.decodeBitmap(ImageDecoder.createSource(context?.contentResolver!!, resultUri!!))
            } else {
                MediaStore.Images.Media.getBitmap(context?.contentResolver, resultUri)
            }

            // Builds a data URI of the form "data:image/jpeg;base64,...". The cropper's 200x200
            // PNG output is re-encoded as JPEG at quality 25 to keep the payload small.
            // Base64.DEFAULT also inserts line breaks into the encoded text.
            val imageUrl: String = if (bitmap != null) {
                val baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos)
                val imageBytes: ByteArray = baos.toByteArray()
                "data:image/jpeg;base64," + Base64.encodeToString(imageBytes, Base64.DEFAULT)
            } else ""

            // The upload flow's Loading, Success and Error states drive the save button label and
            // the upload overlay in handleImageUploadState.
            val editProfileImageReqDto = EditProfileImageReqDto(imageUrl)
            lifecycleScope.launch {
                viewModel.uploadProfileImage(editProfileImageReqDto).collect { handleImageUploadState(it) }
            }

        } else {
            result.error
        }
    }

    /**
     * Shared entry to the cropper for both photo sources. A null URI, for example when the picker
     * is dismissed, returns without doing anything.
     */
    private fun startCrop(imageUri: Uri?) {
        if (imageUri == null) return

        // Crops to an oval with a fixed 1:1 ratio and resizes the result to exactly 200x200, so
        // every uploaded photo has the same dimensions.
        cropLauncher.launch(
            CropImageContractOptions(
                imageUri,
                CropImageOptions(
                    guidelines = CropImageView.Guidelines.ON,
                    outputCompressFormat = Bitmap.CompressFormat.PNG,
                    cropShape = com.canhub.cropper.CropImageView.CropShape.OVAL,
                    aspectRatioX = 1,
                    aspectRatioY = 1,
                    outputRequestWidth = 200,
                    outputRequestHeight = 200,
                    outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_EXACT,
                    toolbarTitleColor = ContextCompat.getColor(requireContext(), R.color.app_black_100),
                    toolbarColor = ContextCompat.getColor(requireContext(), R.color.app_black_100)
                )
            )
        )
    }

    /**
     * PICTURES names the subfolder for camera temp files. CAMERA and GALLERY are the only values
     * requestImageSource acts on.
     */
    companion object {
        const val PICTURES = "AppMedia"
        private const val CAMERA = "CAMERA"
        private const val GALLERY = "GALLERY"
    }

    /**
     * The photo picker hands its URI, or null on cancel, straight to startCrop.
     */
    private val galleryLauncher =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            startCrop(uri)
        }
    /**
     * Only RESULT_OK continues. The capture intent writes into cameraImageFile rather than
     * returning data, so that file is what gets cropped.
     */
    private val cameraLauncher = this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK)
            startCrop(Uri.fromFile(cameraImageFile))
    }

    /**
     * userDetail comes from the "user_info" argument. It stays null when no arguments are given,
     * and every later use reads it with safe calls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            userDetail = arguments?.getParcelable("user_info")
        }
        savedInstanceState?.getString("camera_image_file")?.let { cameraImageFile = File(it) }
        registerPermissionLauncher()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("camera_image_file", cameraImageFile?.absolutePath)
    }

    /**
     * Asks for the matching permission, then opens the camera or the photo picker. A string other
     * than CAMERA or GALLERY matches neither branch and does nothing. A denied permission shows
     * the denied message instead.
     */
    fun requestImageSource(source: String) {
        when (source) {
            CAMERA -> {
                requireContext().requestCameraPermission { granted ->
                    if (granted) {
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // Files go into the app-specific external Pictures directory under the
                        // PICTURES subfolder. The folder is created on demand.
                        val storageDirectory = File(
                            requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                            PICTURES
                        )
                        // photoFile becomes null if the folder can neither be found nor created,
                        // or if createTempFile throws IOException.
                        val photoFile: File? = if (storageDirectory.exists() || storageDirectory.mkdirs()) {
                            try {
                                File.createTempFile(
                                    "PROFILE_IMG",
                                    ".jpg",
                                    storageDirectory
                                )
                            } catch (e: IOException) {
                                null
                            }
                        } else null
                        // Stored before any launch so that cameraLauncher's callback can find the
                        // same file.
                        cameraImageFile = photoFile
                        // Without a file, an error toast is shown. If no app can handle
                        // ACTION_IMAGE_CAPTURE, neither branch runs and nothing happens.
                        if (photoFile == null) {
                            customErrorToast(getString(R.string.error_camera_permission))
                        } else if (intent.resolveActivity(requireActivity().packageManager) != null) {
                            // The camera app gets a content URI from FileProvider rather than a
                            // file path. The authority built here must match a provider declared
                            // in the manifest, or getUriForFile throws.
                            val photoURI = cameraImageFile?.let { file ->
                                FileProvider.getUriForFile(
                                    this.requireContext(),
                                    requireContext().packageName + ".presentation.fileprovider",
                                    file
                                )
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                            cameraLauncher.launch(intent)
                        }
                    } else {
                        showPermissionDenied()
                    }
                }
            }
            // ImageOnly limits the system picker to images.
            GALLERY -> requireContext().requestGalleryPermission { granted ->
                if (granted) galleryLauncher.launch(
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                ) else {
                    showPermissionDenied()
                }
            }
        }
    }

    /**
     * setupRootLayout receives the root constraint layout from BaseFragment. The non-null
     * assertion holds because binding was assigned on the line before.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentProfileEditBinding.inflate(inflater, container, false)
        binding?.clParent?.let { setupRootLayout(it) }
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding?.unbind()
        binding = null
    }

    /**
     * Clears the view and state references and cancels the shared username search job. Afterwards,
     * any late flow emission finds a null binding and changes no views.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding?.unbind()
        binding = null
        userDetail = null
        cameraImageFile = null
        // Cancel any username search that is still running
        searchJob?.cancel()
        searchJob = null
    }

    /**
     * Fills the form from userDetail, then attaches the listeners. Text is set before
     * setupListeners runs, so the initial setText calls do not reach the text watchers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView()?.visibility = View.VISIBLE
        titleView()?.text = resources.getString(R.string.edit_profile_label)
        // Save starts inactive. In this class it is activated by an available username or by a
        // successful profile update.
        binding?.rvSave?.setInactive()

        binding?.ivUserImage?.setImageURI(userDetail?.profileImageUrl)
        binding?.edtName?.setText(userDetail?.fullName)

        // The counters show the current length against a limit. For example, a 12-character name
        // shows "12/50".
        val nameCount: String = binding?.edtName?.text.toString().length.toString() + "/50"
        binding?.tvTextCount?.text = nameCount

        // Removes every "@" and any whitespace after it, then adds one leading "@" and a trailing
        // space. For example, "@ john" becomes "@john ", which counts as 6 and shows "6/15". A
        // null userName gives "@ ".
        binding?.edtUserName?.setText("@" + (userDetail?.userName?.replace("@\\s*".toRegex(), "").orEmpty()) + " ")
        val userNameCount = binding?.edtUserName?.text.toString().length.toString() + "/15"
        binding?.tvUserNameCount?.text = userNameCount

        binding?.edtBio?.setText(userDetail?.description)
        val bioCount = binding?.edtBio?.text.toString().length.toString() + "/200"
        binding?.tvBioCount?.text = bioCount
        setupListeners()
    }

    /**
     * Starts an availability check for the given name and routes each state to
     * handleUserNameState. Each call launches its own collector.
     */
    fun requestUserNameCheck(userName: String) {
        lifecycleScope.launch {
            viewModel.checkUserNameAvailability(userName).collect { handleUserNameState(it) }
        }
    }

    /**
     * Attaches the watchers, which receive this fragment, and the click handlers for back, cancel,
     * the photo, Save and keyboard dismissal.
     */
    private fun setupListeners() {
        // Name field
        binding?.edtName?.addTextChangedListener(NameTextWatcher(this))

        // Username field
        binding?.edtUserName?.addTextChangedListener(UserNameTextWatcher(this))

        // Bio field
        binding?.edtBio?.addTextChangedListener(BioTextWatcher(this))

        backButton()?.setOnClickListener {
            activity?.onBackPressed()
        }

        cancelButton()?.setOnClickListener {
            activity?.onBackPressed()
        }

        // Tapping the photo opens a cancelable confirmation dialog. DialogClickListener receives
        // both the fragment and the dialog.
        binding?.ivUserImage?.setOnClickListener {
            val discardChangeDialog = ConfirmationDialog(resources.getString(R.string.discard_change_title), false)
            discardChangeDialog.isCancelable = true
            discardChangeDialog.setFirstButtonText(resources.getString(R.string.dialog_cancel))
            discardChangeDialog.setSecondButtonText(resources.getString(R.string.dialog_exit))
            discardChangeDialog.setClickListener(DialogClickListener(this, discardChangeDialog))
            discardChangeDialog.show(activity?.supportFragmentManager ?: return@setOnClickListener, "TAG")
        }

        // Save button
        binding?.rvSave?.setOnClickListener {
            // The checks run in order and only the first failure is reported, with focus moved to
            // the offending field. For example, a name of "Al" passes the empty check and stops at
            // the fewer-than-3 check. Only a form that passes every check reaches the else branch
            // and is sent.
            when {
                binding?.edtName?.text.toString().isEmpty() -> {
                    CustomToast.show(requireContext(), resources.getString(R.string.error_name))
                    binding?.edtName?.requestFocus()
                }

                binding?.edtName?.text.toString().length < 3 -> {
                    CustomToast.show(requireContext(), resources.getString(R.string.atleast_three_char_name))
                    binding?.edtName?.requestFocus()
                }

                binding?.edtName?.text.toString().length > 50 -> {
                    CustomToast.show(requireContext(), resources.getString(R.string.error_name_validation))
                    binding?.edtName?.requestFocus()
                }

                binding?.edtName?.text.toString().trim().isValidName().not() -> {
                    customErrorToast(getString(R.string.name_validation))
                    binding?.edtName?.requestFocus()
                }

                binding?.edtUserName?.text.toString().isEmpty() -> {
                    CustomToast.show(requireContext(), resources.getString(R.string.error_user_name))
                    binding?.edtUserName?.requestFocus()
                }

                // The username error layout, shown by handleUserNameState when a name is taken,
                // blocks saving even though the field itself is not empty.
                binding?.ctlErrorLayout?.isVisible == true -> {
                    CustomToast.show(requireContext(), resources.getString(R.string.error_user_name))
                    binding?.edtUserName?.requestFocus()
                }

                binding?.edtBio?.text.toString().length > 200 -> {
                    CustomToast.show(requireContext(), resources.getString(R.string.error_bio))
                    binding?.edtBio?.requestFocus()
                }

                else -> {
                    // An empty image URL is sent as null rather than as an empty string.
                    val profileUrlString: String? = if (!userDetail?.profileImageUrl.isNullOrEmpty()) {
                        userDetail?.profileImageUrl
                    } else {
                        null
                    }
                    val editProfileReqDto = EditProfileReqDto(
                        fullName = binding?.edtName?.text.toString(),
                        description = binding?.edtBio?.text.toString(),
                        profileImageUrl = profileUrlString,
                        userName = binding?.edtUserName?.text.toString().stripPrefix("@"), isAutoConnect = ""
                    )
                    // The username is sent with its "@" removed by stripPrefix. isAutoConnect is
                    // always sent as an empty string.
                    lifecycleScope.launch {
                        viewModel.editProfile(editProfileReqDto).collect { handleProfileUpdateState(it) }
                    }
                }
            }
        }

        binding?.ivKeyboardDote?.setOnClickListener {
            requireContext().hideKeyboard()
        }
    }

    /**
     * Loading hides every indicator except the progress bar. Error and other states are ignored.
     */
    private fun handleUserNameState(state: UserNameState) {
        when (state) {
            is UserNameState.Loading -> {
                binding?.tvInvalidUsername?.visibility = View.GONE
                binding?.pbUserNameProgress?.visibility = View.VISIBLE
                binding?.ivValidUsername?.visibility = View.GONE
                binding?.ctlErrorLayout?.visibility = View.GONE
            }

            is UserNameState.Success -> {
                val response = state.data
                binding?.pbUserNameProgress?.visibility = View.GONE
                binding?.tvInvalidUsername?.visibility = View.GONE
                // searchedUserName holds the latest name typed. A response for an older search is
                // dropped, so a slow reply cannot overwrite the result for the current text.
                if (searchedUserName == response.searchUserName) {
                    if (response.data.available == true) {
                        binding?.ivValidUsername?.visibility = View.VISIBLE
                        binding?.rvSave?.setActive()
                    } else {
                        binding?.ctlErrorLayout?.visibility = View.VISIBLE
                        binding?.ivValidUsername?.visibility = View.GONE
                        binding?.tvInvalidUsername?.text = getString(R.string.username_exists_message)
                        binding?.tvInvalidUsername?.visibility = View.VISIBLE
                        binding?.rvSave?.setInactive()
                    }
                }
            }

            else -> {
            }
        }
    }

    /**
     * Loading blocks further taps while the request runs. Error makes Save clickable again so the
     * user can retry.
     */
    private fun handleProfileUpdateState(state: ProfileUpdateState) {
        when (state) {
            is ProfileUpdateState.Loading -> {
                binding?.rvSave?.isClickable = false
                binding?.pbProfileEdit?.visibility = View.VISIBLE
            }

            is ProfileUpdateState.Success -> {
                binding?.pbProfileEdit?.visibility = View.GONE
                // Keeps the image URL from the server, so a later Save in the same screen sends it
                // as profileImageUrl.
                userDetail?.profileImageUrl = state.data.profileImageUrl.imageUrl
                binding?.rvSave?.setActive()
            }

            is ProfileUpdateState.Error -> {
                binding?.rvSave?.isClickable = true
                binding?.pbProfileEdit?.visibility = View.GONE
            }

            else -> {}
        }
    }

    /**
     * Loading shows the upload overlay and relabels Save. Success and Error restore the button
     * label and clickability.
     */
    private fun handleImageUploadState(status: ImageUploadState) {
        when (status) {
            is ImageUploadState.Success -> {
                binding?.rvSave?.isClickable = true
                binding?.clProfileUpload?.visibility = View.GONE
                binding?.rvSave?.text = getString(R.string.save)
                // The view model is notified on its own coroutine. The toast below is shown
                // without waiting for that coroutine to finish.
                lifecycleScope.launch {
                    viewModel.onProfileImageUploaded(status)
                }
                Toast.makeText(activity, resources.getString(R.string.toast_profile_photo_success_message), Toast.LENGTH_LONG).show()
            }

            is ImageUploadState.Loading -> {
                binding?.rvSave?.isClickable = false
                binding?.clProfileUpload?.visibility = View.VISIBLE
                binding?.rvSave?.text = getString(R.string.uploading_text)
            }

            is ImageUploadState.Error -> {
                binding?.rvSave?.isClickable = true
                binding?.clProfileUpload?.visibility = View.GONE
                binding?.rvSave?.text = getString(R.string.save)

                // An ApiErrorException carries the raw error body. Any other error shows the
                // generic API error text.
                if (status.error is ApiErrorException) {
                    val errorBody = (status.error as ApiErrorException).errorBody

                    // The body is parsed into APIError. A toast appears only when statusMessage is
                    // non-blank, so an empty message produces no feedback.
                    val errorModel = try {
                        Gson().fromJson(errorBody?.charStream(), APIError::class.java)
                    } catch (e: JsonParseException) {
                        null
                    }

                    if (!errorModel?.statusMessage.isNullOrBlank()) {
                        Toast.makeText(activity, errorModel?.statusMessage, Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(activity, activity?.getString(R.string.error_api), Toast.LENGTH_LONG).show()
                }
            }

            else -> {}
        }
    }

    /**
     * Shows the message in a dialog with a single button, and pressing that button navigates up.
     * Nothing is shown when the fragment has no activity.
     */
    private fun showErrorDialog(errorMessage: String) {
        val errorDialog = MessageDialog(
            title = resources.getString(R.string.error_title),
            message = errorMessage,
            leftActionButtonText = resources.getString(R.string.got_it),
            leftActionButtonClick = {
                navigateUp()
            }
        )
        errorDialog.show(activity?.supportFragmentManager ?: return, "TAG")
    }

    /**
     * Pops this screen from the navigation back stack.
     */
    private fun navigateUp() {
        findNavController().navigateUp()
    }
}
