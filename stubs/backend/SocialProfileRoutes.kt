// Stand-in for the social SDK's account and rewards backend: password change and reset, blocked users, username
// availability, profile and photo edits, password check and account deletion; coupons, their redemption, the user's points and points history.
// Answers come from stubs/backend/data/social-profile; the password, unblocked users, profile and redeemed coupons
// are kept in `state`.
package backend

import com.google.gson.JsonObject

private fun ok(message: String, result: Any? = null) = mapOf("statusCode" to 2001, "statusMessage" to message, "result" to result)

private fun Backend.account() = data("social-profile/account.json").asJsonObject

private fun Backend.password(): String = state["socialprofile.password"] as? String ?: account().get("password").asString

@Suppress("UNCHECKED_CAST")
private fun Backend.unblocked(): Set<String> = state["socialprofile.unblocked"] as? Set<String> ?: emptySet()

private fun Backend.rewards() = data("social-profile/rewards.json").asJsonObject

@Suppress("UNCHECKED_CAST")
private fun Backend.redeemed(): List<JsonObject> = state["socialprofile.redeemed"] as? List<JsonObject> ?: emptyList()

private fun Backend.points(): Int = rewards().get("rewardPoints").asInt - redeemed().sumOf { it.get("redemptionPoints").asInt }

/** Page `page` (from 1) of `limit` items, with the total. */
private fun Backend.rewardsPage(req: Request, items: List<Any>): Response {
    val limit = req.query["limit"]?.toIntOrNull() ?: 10
    val page = req.query["page"]?.toIntOrNull() ?: 1
    return json(ok("Success", mapOf("total" to items.size, "data" to items.drop((page - 1) * limit).take(limit))))
}

private fun history(coupon: JsonObject) = JsonObject().apply {
    addProperty("title", coupon.get("title").asString)
    addProperty("points", -coupon.get("redemptionPoints").asInt)
    add("couponsDetails", coupon)
}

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
    route("POST", "/v1/user/password/verify") { req, _ ->
        if (req.json().asJsonObject.get("password")?.asString != password()) {
            json(mapOf("statusCode" to 4011, "statusMessage" to "Incorrect password"), 400)
        } else json(ok("Success"))
    }
    route("DELETE", "/v1/user/account") { _, _ ->
        state["socialprofile.deleted"] = true
        json(ok("Account deleted"))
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
    route("GET", "/v1/rewards/coupons") { req, _ ->
        rewardsPage(req, rewards().getAsJsonArray("coupons").map { c ->
            redeemed().firstOrNull { it.get("couponId") == c.asJsonObject.get("couponId") } ?: c })
    }
    route("GET", "/v1/rewards/user/([\\w-]+)") { _, _ -> json(ok("Success", mapOf("userDetails" to mapOf("rewardPoints" to points())))) }
    route("POST", "/v1/rewards/coupons/([\\w-]+)/redeem") { _, g ->
        val coupon = rewards().getAsJsonArray("coupons").map { it.asJsonObject }.firstOrNull { it.get("couponId").asString == g[0] }
        when {
            coupon == null -> json(mapOf("statusCode" to 4004, "statusMessage" to "No coupon ${g[0]}"), 404)
            redeemed().any { it.get("couponId").asString == g[0] } -> json(mapOf("statusCode" to 4009, "statusMessage" to "Already redeemed"), 409)
            coupon.get("redemptionPoints").asInt > points() -> json(mapOf("statusCode" to 4002, "statusMessage" to "Not enough points"), 400)
            else -> {
                coupon.addProperty("isRedeemed", true)
                coupon.addProperty("couponCode", g[0].uppercase() + "-" + coupon.get("redemptionPoints").asInt)
                state["socialprofile.redeemed"] = redeemed() + coupon
                json(ok("Coupon redeemed", coupon))
            }
        }
    }
    route("GET", "/v1/rewards/my-coupons") { req, _ ->
        rewardsPage(req, rewards().getAsJsonArray("myCoupons").toList() + redeemed().map(::history))
    }
    route("GET", "/v1/rewards/history") { req, _ ->
        rewardsPage(req, rewards().getAsJsonArray("history").toList() + redeemed().map(::history))
    }
}
