/* Request for a creator's videos (GET v1/user/{id}/videos). */
package com.miriria.domain.entities.profile

data class ProfileParams(val userId: String, val limit: Int, val page: Int)
