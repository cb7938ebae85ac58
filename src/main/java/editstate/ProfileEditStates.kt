/*
 * States of a profile edit and of a profile photo upload.
 */
package editstate

sealed class ProfileUpdateState {
    object Loading : ProfileUpdateState()

    class Success(val data: EditedProfile) : ProfileUpdateState()

    class Error(val error: Throwable) : ProfileUpdateState()
}

/** The saved profile: where its photo is served. */
class EditedProfile(val profileImageUrl: ProfileImage)

class ProfileImage(val imageUrl: String?)

sealed class ImageUploadState {
    object Loading : ImageUploadState()

    class Success(val imageUrl: String) : ImageUploadState()

    class Error(val error: Throwable) : ImageUploadState()
}
