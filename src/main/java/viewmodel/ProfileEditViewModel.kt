/*
 * The profile edit's view model: username availability, saving the profile, uploading its photo.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import com.miriria.domain.entities.profile.EditProfileImageReqDto
import com.miriria.domain.entities.profile.EditProfileReqDto
import editstate.EditedProfile
import editstate.ImageUploadState
import editstate.ProfileImage
import editstate.ProfileUpdateState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import repository.ProfileRepository
import usernamecheck.Availability
import usernamecheck.UserNameResponse
import usernamecheck.UserNameState

/**
 * All three flows share one shape: Loading, then Success or Error, on IO. uploadedImageUrl changes
 * only through onProfileImageUploaded, which the screen calls with an upload's Success.
 */
class ProfileEditViewModel(private val repository: ProfileRepository) : ViewModel() {
    /** The last uploaded photo's address. */
    var uploadedImageUrl: String? = null
        /**
         * Readable from outside, but writable only inside this class.
         */
        private set

    fun checkUserNameAvailability(userName: String): Flow<UserNameState> = flow {
        emit(UserNameState.Loading)
        // The name that was asked is stored in the response next to the repository's answer, so
        // each result carries the name it answers. A null answer stays null in
        // Availability.available.
        emit(runCatching { UserNameState.Success(UserNameResponse(userName, Availability(repository.isUserNameAvailable(userName)))) }
            .getOrElse { UserNameState.Error(it) })
    }.flowOn(Dispatchers.IO)

    fun editProfile(request: EditProfileReqDto): Flow<ProfileUpdateState> = flow {
        emit(ProfileUpdateState.Loading)
        // Whatever editProfile returns is wrapped as the profile image of an EditedProfile.
        emit(runCatching { ProfileUpdateState.Success(EditedProfile(ProfileImage(repository.editProfile(request)))) }
            .getOrElse { ProfileUpdateState.Error(it) })
    }.flowOn(Dispatchers.IO)

    fun uploadProfileImage(request: EditProfileImageReqDto): Flow<ImageUploadState> = flow {
        emit(ImageUploadState.Loading)
        // The upload result is passed on as is; it is not stored until onProfileImageUploaded is
        // called.
        emit(runCatching { ImageUploadState.Success(repository.uploadProfileImage(request)) }.getOrElse { ImageUploadState.Error(it) })
    }.flowOn(Dispatchers.IO)

    suspend fun onProfileImageUploaded(status: ImageUploadState.Success) {
        // Replaces any earlier address with status.imageUrl.
        uploadedImageUrl = status.imageUrl
    }
}
