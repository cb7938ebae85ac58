/*
 * Body of a block (isBlocked true) or unblock (false) of a user.
 */
package com.miriria.domain.entities.profile

data class BlockUserReqDto(val userId: String?, val isBlocked: Boolean)
