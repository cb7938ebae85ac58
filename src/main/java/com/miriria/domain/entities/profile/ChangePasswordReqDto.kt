/*
 * Body of a password change: the new password and the current one.
 */
package com.miriria.domain.entities.profile

data class ChangePasswordReqDto(val newPassword: String, val oldPassword: String)
