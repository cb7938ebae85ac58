/*
 * Bodies of a profile edit and of a profile photo upload (imageUrl: a data: URI of the photo).
 */
package com.miriria.domain.entities.profile

data class EditProfileReqDto(
    val fullName: String,
    val description: String,
    val profileImageUrl: String?,
    val userName: String,
    val isAutoConnect: String
)

data class EditProfileImageReqDto(val imageUrl: String)
