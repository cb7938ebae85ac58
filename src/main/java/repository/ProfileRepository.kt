/*
 * The signed-in user's account on the social backend: password change and reset link, blocked users and unblocking,
 * password check and account deletion, username availability, profile and photo edits.
 */
package repository

import com.google.gson.Gson
import com.miriria.domain.entities.commonResponse.BaseResponse
import com.miriria.domain.entities.feed.UserInfo
import com.miriria.domain.entities.profile.BlockUserReqDto
import com.miriria.domain.entities.profile.ChangePasswordReqDto
import com.miriria.domain.entities.profile.EditProfileImageReqDto
import com.miriria.domain.entities.profile.EditProfileReqDto
import com.miriria.domain.entities.signin.SignInReq
import java.net.URLEncoder
import config.SdkHttp
import org.json.JSONObject

/**
 * Each method makes one SdkHttp call on the caller's thread, sending request objects serialized by
 * Gson as the body, and reads the JSON answer. Calls that only succeed or fail return a
 * BaseResponse of statusCode and statusMessage. The others read fields from the answer's result
 * object.
 */
class ProfileRepository {
    /**
     * Pairs the answer's statusCode with its result object, whose blockedUser array Gson reads
     * into BlockedUsers.
     */
    class BlockedUsersResponse(val statusCode: Int, val data: BlockedUsers)
    class BlockedUsers(val blockedUser: List<UserInfo>)

    private val gson = Gson()

    /**
     * optInt and optString give 0 and an empty string when the answer lacks these fields, so base
     * itself does not throw on a missing status.
     */
    private fun base(json: JSONObject) = BaseResponse(json.optInt("statusCode"), json.optString("statusMessage"))

    fun changePassword(request: ChangePasswordReqDto): BaseResponse =
        base(SdkHttp.call("PUT", "v1/user/password", gson.toJson(request)))

    /**
     * JSONObject builds the body {"email": ...} and escapes any quotes in the address.
     */
    fun forgotPassword(email: String): BaseResponse =
        base(SdkHttp.call("POST", "v1/user/password/forgot", JSONObject().put("email", email).toString()))

    /**
     * getJSONObject throws a JSONException when result is absent or is not an object.
     */
    fun blockedUsers(): BlockedUsersResponse = SdkHttp.call("GET", "v1/user/blocked").let {
        BlockedUsersResponse(it.optInt("statusCode"), gson.fromJson(it.getJSONObject("result").toString(), BlockedUsers::class.java))
    }

    fun blockUser(request: BlockUserReqDto): BaseResponse = base(SdkHttp.call("POST", "v1/user/block", gson.toJson(request)))

    fun verifyPassword(request: SignInReq): BaseResponse =
        base(SdkHttp.call("POST", "v1/user/password/verify", gson.toJson(request)))

    fun deleteAccount(): BaseResponse = base(SdkHttp.call("DELETE", "v1/user/account"))

    /**
     * The name is URL-encoded, so "a b&c" goes out as "a+b%26c". getBoolean throws when available
     * is missing or is not a boolean.
     */
    fun isUserNameAvailable(userName: String): Boolean =
        SdkHttp.call("GET", "v1/user/username/check?userName=" + URLEncoder.encode(userName, "UTF-8"))
            .getJSONObject("result").getBoolean("available")

    /** Saves the profile; returns where its photo is served. */
    fun editProfile(request: EditProfileReqDto): String? =
        SdkHttp.call("PUT", "v1/user/profile", gson.toJson(request)).getJSONObject("result").optString("profileImageUrl", null)

    /** Uploads the photo; returns where it is served. */
    fun uploadProfileImage(request: EditProfileImageReqDto): String =
        SdkHttp.call("POST", "v1/user/profile/image", gson.toJson(request)).getJSONObject("result").getString("imageUrl")
}
