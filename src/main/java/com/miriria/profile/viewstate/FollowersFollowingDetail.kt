/*
 * Carries a user's id, name, follower and following counts and a tab index between screens as a
 * Parcelable, written and read field by field in one fixed order.
 */
package com.miriria.profile.viewstate

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class FollowersFollowingDetail(
    var userId: String? = null,
    var tab: Int? = null,
    var userName: String? = null,
    var followers: Int? = null,
    var followings: Int? = null
) : Parcelable {
    /**
     * Equality compares userId, userName, followers and followings but not tab, so two details
     * that differ only in tab are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null || other !is FollowersFollowingDetail) {
            return false
        }
        return (other.userId == userId && other.userName == userName && other.followers == followers && other.followings == followings)
    }

    /**
     * Reads must follow the write order in writeToParcel exactly. The Int fields use readValue, so
     * a written null comes back as null rather than 0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeValue(tab)
        parcel.writeString(userName)
        parcel.writeValue(followers)
        parcel.writeValue(followings)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FollowersFollowingDetail> {
            override fun createFromParcel(parcel: Parcel): FollowersFollowingDetail {
                return FollowersFollowingDetail(parcel)
            }

            override fun newArray(size: Int): Array<FollowersFollowingDetail?> {
                return arrayOfNulls(size)
            }
        }
    }
}
