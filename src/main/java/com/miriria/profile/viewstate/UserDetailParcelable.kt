/*
 * Carries a user's profile details (full name, id, description, image URL, user name, business id,
 * email and plan type) between screens as a Parcelable of eight nullable strings, written and read
 * in one fixed order.
 */
package com.miriria.profile.viewstate

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class UserDetailParcelable(
    var fullName: String? = null,
    var userId: String? = null,
    var description: String? = null,
    var profileImageUrl: String? = null,
    var userName: String? = null,
    var businessId: String? = null,
    var email: String? = null,
    var planType: String? = null
) : Parcelable {
    /**
     * Equality uses only fullName, description, userName and profileImageUrl, so two objects with
     * the same display fields but different userId or email compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null || other !is UserDetailParcelable) {
            return false
        }
        return (other.fullName == fullName && other.description == description && other.userName == userName && other.profileImageUrl == profileImageUrl)
    }

    /**
     * Each readString matches the writeToParcel call in the same position. Because all eight
     * fields are strings, swapping two writes, for example email and planType, would silently swap
     * those fields on read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fullName)
        parcel.writeString(userId)
        parcel.writeString(description)
        parcel.writeString(profileImageUrl)
        parcel.writeString(userName)
        parcel.writeString(businessId)
        parcel.writeString(email)
        parcel.writeString(planType)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserDetailParcelable> {
            override fun createFromParcel(parcel: Parcel): UserDetailParcelable {
                return UserDetailParcelable(parcel)
            }

            override fun newArray(size: Int): Array<UserDetailParcelable?> {
                return arrayOfNulls(size)
            }
        }
    }
}
