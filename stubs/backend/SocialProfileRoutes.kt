// Stand-in for the social SDK's account backend: password change and reset, blocked users, username availability,
// profile and photo edits.
// Answers come from stubs/backend/data/social-profile; the password, unblocked users and profile are kept in `state`.
package backend

private fun ok(message: String, result: Any? = null) = mapOf("statusCode" to 2001, "statusMessage" to message, "result" to result)

private fun Backend.account() = data("social-profile/account.json").asJsonObject

private fun Backend.password(): String = state["socialprofile.password"] as? String ?: account().get("password").asString

@Suppress("UNCHECKED_CAST")
private fun Backend.unblocked(): Set<String> = state["socialprofile.unblocked"] as? Set<String> ?: emptySet()

fun Backend.socialProfileRoutes(): Backend = apply {
    route("PUT", "/v1/user/password") { req, _ ->
        val body = req.json().asJsonObject
        if (body.get("oldPassword")?.asString != password()) {
            json(mapOf("statusCode" to 4011, "statusMessage" to "Incorrect password"), 400)
        } else {
            state["socialprofile.password"] = body.get("newPassword").asString
            json(ok("Your password was changed"))
        }
    }
    route("POST", "/v1/user/password/forgot") { req, _ ->
        val email = req.json().asJsonObject.get("email")?.asString
        if (email == account().get("email").asString) json(ok("A reset link was sent to $email"))
        else json(mapOf("statusCode" to 4004, "statusMessage" to "No account uses $email"), 404)
    }
    route("GET", "/v1/user/blocked") { _, _ ->
        json(ok("Success", mapOf("blockedUser" to account().getAsJsonArray("blocked")
            .filter { it.asJsonObject.get("userId").asString !in unblocked() })))
    }
    route("POST", "/v1/user/block") { req, _ ->
        val body = req.json().asJsonObject
        val userId = body.get("userId").asString
        state["socialprofile.unblocked"] = if (body.get("isBlocked").asBoolean) unblocked() - userId else unblocked() + userId
        json(ok(if (body.get("isBlocked").asBoolean) "User blocked" else "User unblocked"))
    }
    route("GET", "/v1/user/username/check") { req, _ ->
        val name = req.query["userName"].orEmpty()
        val taken = account().getAsJsonArray("takenUserNames").any { it.asString.equals(name, true) }
        json(ok("Success", mapOf("available" to (name.isNotBlank() && !taken))))
    }
    route("PUT", "/v1/user/profile") { req, _ ->
        val body = req.json().asJsonObject
        state["socialprofile.profile"] = body.toString()
        json(ok("Profile updated", mapOf("profileImageUrl" to (state["socialprofile.image"] ?: body.get("profileImageUrl")?.takeIf { !it.isJsonNull }?.asString))))
    }
    route("POST", "/v1/user/profile/image") { req, _ ->
        val image = req.json().asJsonObject.get("imageUrl").asString
        if (!image.startsWith("data:image/")) json(mapOf("statusCode" to 4000, "statusMessage" to "Not an image"), 400)
        else {
            state["socialprofile.image"] = baseUrl + "media/profile-u1.jpg"
            json(ok("Photo uploaded", mapOf("imageUrl" to state["socialprofile.image"])))
        }
    }
}
