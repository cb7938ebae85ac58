// Stand-in for the TV program's backend services, which cannot be reached from here: the config
// service, store front and catalog, content metadata, search and search history, recommendations,
// favourites, user settings, the user-management (UMS) calls, the gateway OAuth
// token, the platform access token, geo lookup and localized messages. Data: stubs/backend/data/tv/.
// Accounts, tokens, device activation, favourites and search history live in `state`; the bookmark
// store below is served by the SDK player routes (SdkPlayerRoutes.kt) under bookmarkURL.
// Device activation is completed by POST /stub/activate {"code": "...", "account": "subscriber"}.
// No payment is ever approved: UPI/PayTM transactions stay pending.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** The bookmark store (SdkPlayerRoutes serves it): bookmarks by user, then by item id (fields itemId, offset, episodeId, seasonId, ut). */
@Suppress("UNCHECKED_CAST")
fun Backend.bookmarks(user: String): MutableMap<String, MutableMap<String, Any?>> =
    (state.getOrPut("bookmarks") { ConcurrentHashMap<String, Any>() } as MutableMap<String, Any>)
        .getOrPut(user) { ConcurrentHashMap<String, MutableMap<String, Any?>>() } as MutableMap<String, MutableMap<String, Any?>>

/** The account a request acts for: its Bearer or X-Authorization token, else "guest". */
fun Backend.userOf(req: Request): String {
    val sessions = tvMap<String>("tv.sessions")
    val tokens = listOfNotNull(req.header("X-Authorization"), req.header("Authorization")?.removePrefix("Bearer "))
    return tokens.firstNotNullOfOrNull { sessions[it] } ?: "guest"
}

@Suppress("UNCHECKED_CAST")
private fun <T> Backend.tvMap(key: String): MutableMap<String, T> =
    state.getOrPut(key) { ConcurrentHashMap<String, T>() } as MutableMap<String, T>

private fun Request.base(backend: Backend): String = header("Host")?.let { "http://$it/" } ?: backend.baseUrl

private fun obj(vararg pairs: Pair<String, Any?>): Map<String, Any?> = linkedMapOf(*pairs)

private fun header(count: Int? = null, code: Int = 0, message: String = "OK") =
    obj("code" to code, "count" to count, "message" to message, "system_time" to System.currentTimeMillis())

private fun failure(code: String, message: String) = listOf(obj("errorCode" to code, "errorMessage" to message))

private fun JsonElement.str(name: String): String? =
    (this as? JsonObject)?.get(name)?.takeIf { !it.isJsonNull }?.asString

private fun <T> List<T>.page(req: Request, pageKey: String = "pageNumber"): List<T> {
    val number = req.query[pageKey]?.toIntOrNull() ?: 1
    val size = req.query["pageSize"]?.toIntOrNull() ?: size.coerceAtLeast(1)
    return drop((number - 1).coerceAtLeast(0) * size).take(size)
}

fun Backend.tvRoutes(): Backend {
    val config = data("tv/config.json").asJsonObject
    val catalog = data("tv/catalog.json").asJsonObject
    val items = (catalog["items"].asJsonArray + catalog["episodes"].asJsonArray).map { it.asJsonObject }
    val byId = items.associateBy { it["id"].asString }
    val seasons = catalog["seasons"].asJsonObject
    val storefront = data("tv/storefront.json")
    val containers = data("tv/containers.json").asJsonObject
    val accounts = data("tv/accounts.json").asJsonObject["accounts"].asJsonObject
    val products = data("tv/products.json")
    val messages = data("tv/messages.json").asJsonObject
    val value = { key: String -> config["values"].asJsonObject[key].asString }

    val gatewayTokens = tvMap<Boolean>("tv.oauth")
    val sessions = tvMap<String>("tv.sessions")           // UMS access/refresh/ovat/platform token -> account
    val refreshTokens = tvMap<String>("tv.refresh")       // refresh token -> account
    val deviceCodes = tvMap<String>("tv.deviceCodes")     // device serial -> activation code
    val activated = tvMap<String>("tv.activated")         // activation code -> account
    val deviceAccounts = tvMap<String>("tv.deviceAccounts") // device serial -> account
    val favourites = tvMap<MutableMap<String, Long>>("tv.favourites")
    val searches = tvMap<MutableList<Map<String, Any?>>>("tv.searches")

    fun title(item: JsonObject) = item["lon"].asJsonArray.first().str("n").orEmpty()
    fun list(found: List<JsonElement>, req: Request) = json(obj("header" to header(found.size), "data" to found.page(req)))
    fun account(req: Request): JsonObject? =
        req.header("Authorization")?.removePrefix("Bearer ")?.let { sessions[it] }?.let { accounts[it]?.asJsonObject }
    fun issue(accountKey: String): Pair<String, String> {
        val access = "ums-$accountKey-" + UUID.randomUUID()
        val refresh = "refresh-$accountKey-" + UUID.randomUUID()
        sessions[access] = accountKey
        refreshTokens[refresh] = accountKey
        return access to refresh
    }
    fun containerJson(c: JsonObject, req: Request): Map<String, Any?> {
        val ids = c["items"].asJsonArray.map { it.asString }
        return obj("id" to c["id"].asString, "lon" to c["lon"], "lo" to c["lo"].asString, "iar" to c["iar"].asString,
            "s" to c["s"].asString, "cd" to ids.mapNotNull { byId[it] },
            "i" to listOf(obj("count" to ids.size, "cu" to req.base(this) + "vod/content/collection/" + c["id"].asString, "type" to "collection")))
    }

    // Config: every URL key points back at this server.
    route("GET", "/config") { req, _ ->
        if (req.query["device"].isNullOrEmpty() || req.query["client"].isNullOrEmpty())
            return@route json(obj("header" to header(code = 400, message = "device and client are required")), 400)
        val base = req.base(this)
        val attrs = config["urls"].asJsonObject.entrySet().map { (k, v) -> obj("key" to k, "type" to "url", "value" to base + v.asString) } +
            config["values"].asJsonObject.entrySet().map { (k, v) -> obj("key" to k, "type" to "string", "value" to v.asString) }
        json(obj("data" to listOf(obj("n" to req.query["device"], "attrs" to attrs))))
    }

    // Gateway OAuth (client credentials, form) for the app; the player SDK reads the camel-case names.
    route("POST", "/oauth/token") { req, _ ->
        // Client credentials as form fields, a JSON body or HTTP Basic.
        val basic = req.header("Authorization")?.takeIf { it.startsWith("Basic ") }
            ?.let { String(Base64.getDecoder().decode(it.removePrefix("Basic "))).split(':', limit = 2) }
        val body = runCatching { req.json() }.getOrNull()
        val id = req.form["client_id"] ?: body?.str("client_id") ?: basic?.getOrNull(0)
        val secret = req.form["client_secret"] ?: body?.str("client_secret") ?: basic?.getOrNull(1)
        // The gateway token is granted on the client id and secret alone: grant_type and scope in
        // the request are ignored, where an OAuth 2.0 token endpoint rejects a missing or
        // unsupported grant_type. A secret holding a colon can arrive in full through Basic,
        // because the split keeps everything after the first colon.
        if (id != value("clientID") || secret != value("clientSecret"))
            return@route json(obj("error" to "invalid_client"), 401)
        val token = "gat-" + UUID.randomUUID()
        // Tokens stay in gatewayTokens for the life of the state map. Although the answer gives
        // expires_in 3600, gatewayAuthorized accepts a token issued here at any later time, where
        // an OAuth server refuses it once that lifetime has passed.
        gatewayTokens[token] = true
        json(obj("access_token" to token, "expires_in" to 3600, "token_type" to "Bearer",
            "accessToken" to token, "tokenExpiresInSeconds" to 3600, "tokenType" to "Bearer", "scope" to "edge-service"))
    }
    val gatewayAuthorized = { req: Request -> req.header("Authorization")?.removePrefix("Bearer ")?.let { gatewayTokens[it] } == true }

    route("GET", "/geo/device/location/lookup") { req, _ ->
        if (!gatewayAuthorized(req)) return@route json(obj("header" to header(code = 401, message = "Unauthorized")), 401)
        // Every authorized request gets this same Manila, Philippines answer, whatever address it
        // comes from, where a location lookup answers from the caller's network address.
        json(obj("data" to obj("country" to "ph", "countryName" to "Philippines", "region" to "00", "regionName" to "Metro Manila",
            "city" to "Manila", "zip" to "1000", "group" to "ph", "mobile" to false, "proxy" to false)))
    }

    route("GET", "/l10n/([a-z]+)\\.json") { _, g ->
        messages[g[0]]?.let { json(it) } ?: json(obj("error" to "no messages for ${g[0]}"), 404)
    }

    route("GET", "/settings/user/setting/lookup") { req, _ ->
        if (!gatewayAuthorized(req)) return@route json(obj("header" to header(code = 401, message = "Unauthorized")), 401)
        json(obj("header" to header(0), "data" to obj("ct" to System.currentTimeMillis(), "data" to emptyList<Any>())))
    }

    // Store front, containers and collections.
    route("GET", "/sf/storefront/list") { _, _ -> json(storefront) }

    route("GET", "/catalog-api/catalog/storefront/([^/]+)/([^/]+)/containers") { req, g ->
        val tab = containers[g[0]]?.asJsonObject?.get(g[1])?.asJsonArray?.map { it.asJsonObject }
            ?: return@route json(obj("header" to header(0), "data" to emptyList<Any>()))
        json(obj("header" to header(tab.size), "data" to tab.page(req).map { containerJson(it, req) }))
    }

    route("GET", "/catalog-api/catalog/collection/([^/]+)/containers") { req, g ->
        // A content type (movie, tvseries) or a genre the titles name in their own data (drama).
        val ofType = items.filter { it["cty"].asString == g[0] || it["cty"].asString != "episode" &&
            it["log"].asJsonArray.any { l -> l.asJsonObject["n"].asJsonArray.any { n -> n.asString.equals(g[0], true) } } }
            .ifEmpty { return@route json(obj("header" to header(code = 404, message = "no collection ${g[0]}")), 404) }
        val c = JsonObject().apply {
            addProperty("id", "c-type-${g[0]}"); add("lon", JsonArray().apply { add(JsonObject().apply { addProperty("lang", "en"); addProperty("n", g[0]) }) })
            addProperty("lo", "portrait"); addProperty("iar", "0-2x3"); addProperty("s", "medium")
            add("items", JsonArray().apply { ofType.forEach { add(it["id"]) } })
        }
        json(obj("header" to header(1), "data" to listOf(containerJson(c, req))))
    }

    route("GET", "/vod/content/collection/([^/]+)") { req, g ->
        val c = containers.entrySet().flatMap { it.value.asJsonObject.entrySet().flatMap { t -> t.value.asJsonArray } }
            .map { it.asJsonObject }.firstOrNull { it["id"].asString == g[0] }
            ?: return@route json(obj("header" to header(code = 404, message = "no collection ${g[0]}")), 404)
        list(c["items"].asJsonArray.mapNotNull { byId[it.asString] }, req)
    }

    // Content metadata.
    route("GET", "/vod/content") { req, _ ->
        val ids = req.query["ids"].orEmpty().split(',').filter { it.isNotBlank() }
        list(ids.mapNotNull { byId[it] }, req)
    }

    route("GET", "/vod/content/urn/resource/catalog/([^/]+)/([^/]+)") { _, g ->
        items.firstOrNull { it["cty"].asString == g[0] && it["nu"].asString == g[1] }
            ?.let { json(obj("header" to header(), "data" to it)) }
            ?: json(obj("header" to header(code = 404, message = "not found")), 404)
    }

    route("GET", "/vod/content/series/([^/]+)/seasons") { req, g ->
        val found = seasons[g[0]]?.asJsonArray?.toList()
            ?: return@route json(obj("header" to header(code = 404, message = "no series ${g[0]}")), 404)
        list(found, req)
    }

    route("GET", "/vod/content/series/([^/]+)/episodes") { req, g ->
        val season = req.query["seasonId"]
        list(items.filter { it.str("stl_id") == g[0] && (season.isNullOrEmpty() || it.str("setl_id") == season) }, req)
    }

    route("GET", "/vod/content/upnext") { req, _ ->
        // The player asks with the series id and the season and episode numbers it is at.
        val current = req.query["id"]?.let { byId[it] }?.let { c -> items.firstOrNull { it.str("stl_id") == c.str("id") &&
            it.str("snum") == req.query["snum"] && it.str("epnum") == req.query["epnum"] } ?: c }
        val next = if (current?.str("stl_id") != null) {
            val episodes = items.filter { it.str("stl_id") == current.str("stl_id") }
            episodes.getOrNull(episodes.indexOf(current) + 1)
        } else items.firstOrNull { it["cty"].asString == "movie" && it != current && it["log"] == current?.get("log") }
            ?: items.firstOrNull { it["cty"].asString == "movie" && it != current }
        list(listOfNotNull(next), req)
    }

    // Search, search history and recommendations.
    route("GET", "/search-api/content/search") { req, _ ->
        val term = req.query["term"].orEmpty().trim()
        val found = if (term.isEmpty()) emptyList() else
            items.filter { it["cty"].asString != "episode" && title(it).contains(term, ignoreCase = true) }
        list(found, req)
    }

    route("GET", "/search-api/content/popular") { req, _ -> list(catalog["popular"].asJsonArray.mapNotNull { byId[it.asString] }, req) }

    route("GET", "/user/search/list") { req, _ ->
        val history = searches[userOf(req)].orEmpty().reversed()
        json(obj("header" to header(history.size), "data" to history.page(req)))
    }

    route("PUT", "/user/search/create") { req, _ ->
        val text = req.json().str("text")
        if (text.isNullOrBlank()) return@route json(obj("header" to header(code = 400, message = "text is required")), 400)
        val history = searches.getOrPut(userOf(req)) { mutableListOf() }
        synchronized(history) { history += obj("itemId" to history.size + 1L, "text" to text, "ut" to System.currentTimeMillis()) }
        json(obj("header" to header()))
    }

    route("GET", "/reco/recommend/lookup") { req, _ ->
        val query = runCatching { String(Base64.getDecoder().decode(req.query["query"].orEmpty())) }.getOrDefault(req.query["query"].orEmpty())
        val seed = items.firstOrNull { query.contains(it["id"].asString) }
        val found = items.filter { it["cty"].asString != "episode" && it != seed && (seed == null || it["log"] == seed["log"]) }
            .ifEmpty { items.filter { it["cty"].asString == "movie" && it != seed } }
        json(obj("data" to found))
    }

    // Favourites (watchlist), per user.
    route("PUT", "/fav/user/favorite/create") { req, _ ->
        val id = req.json().str("itemId")
        if (id == null || byId[id] == null) return@route json(obj("header" to header(code = 404, message = "unknown item $id")), 404)
        favourites.getOrPut(userOf(req)) { ConcurrentHashMap() }[id] = System.currentTimeMillis()
        json(obj("header" to header()))
    }

    route("GET", "/fav/user/favorite/list") { req, _ ->
        val mine = favourites[userOf(req)].orEmpty().entries.sortedByDescending { it.value }.map { obj("itemId" to it.key, "ut" to it.value) }
        json(obj("header" to header(mine.size), "data" to mine.page(req)))
    }

    route("GET", "/fav/user/favorite/lookup/([^/]+)") { req, g ->
        favourites[userOf(req)]?.get(g[0])?.let { json(obj("header" to header(), "data" to obj("itemId" to g[0], "ut" to it))) }
            ?: json(obj("header" to header(code = 404, message = "not in favourites"), "errors" to listOf(obj("code" to "404", "description" to "not found"))))
    }

    route("DELETE", "/fav/user/favorite/delete/([^/]+)") { req, g ->
        if (favourites[userOf(req)]?.remove(g[0]) == null) json(obj("header" to header(code = 404, message = "not in favourites")), 404)
        else json(obj("header" to header()))
    }

    // Platform access token (X-Authorization), tied to the account activated on the device.
    route("POST", "/gw/platform/access/token") { req, _ ->
        if (!gatewayAuthorized(req)) return@route json(obj("header" to header(code = 401, message = "Unauthorized")), 401)
        val token = "xat-" + UUID.randomUUID()
        req.json().str("deviceID")?.let { deviceAccounts[it] }?.let { sessions[token] = it }
        json(obj("header" to header(), "data" to obj("token" to token)))
    }

    // Device activation: a code per device; a test or the start command completes it.
    route("POST", "/stub/activate") { req, _ ->
        val body = req.json()
        val code = body.str("code"); val accountKey = body.str("account") ?: "subscriber"
        if (code == null || code !in deviceCodes.values || accounts[accountKey] == null)
            return@route json(obj("error" to "unknown code or account"), 404)
        activated[code] = accountKey
        json(obj("activated" to code, "account" to accountKey))
    }

    // User management (UMS): POST UmsURL + call name, JSON body "<Call>RequestMessage".
    route("POST", "/ums/([A-Za-z0-9]+)") { req, g ->
        val call = g[0]
        val message = req.json().asJsonObject.entrySet().firstOrNull()?.value ?: JsonObject()
        fun answer(name: String, vararg fields: Pair<String, Any?>) = json(obj(name to obj(*fields)))
        fun fail(name: String, code: String, text: String) = answer(name, "responseCode" to "0", "failureMessage" to failure(code, text))
        when (call) {
            "generateDeviceActivationCode" -> {
                val serial = message.asJsonObject["deviceDetails"]?.str("serialNo") ?: "unknown-device"
                val code = deviceCodes.getOrPut(serial) { (100000..999999).random().toString() }
                val accountKey = activated[code]
                    ?: return@route answer("GenerateDeviceActivationCodeResponseMessage", "responseCode" to "1", "activationCode" to code, "message" to "Pending activation")
                deviceAccounts[serial] = accountKey
                deviceCodes.remove(serial); activated.remove(code)
                val (access, refresh) = issue(accountKey)
                answer("GenerateDeviceActivationCodeResponseMessage", "responseCode" to "1", "activationCode" to code,
                    "accessToken" to access, "refreshToken" to refresh, "channelPartnerID" to value("channelPartnerID"), "message" to "Activated")
            }
            "refreshToken" -> {
                val accountKey = message.str("refreshToken")?.let { refreshTokens.remove(it) }
                    ?: return@route fail("RefreshTokenResponseMessage", "eV2124", "Invalid refresh token")
                val (access, refresh) = issue(accountKey)
                // The expiresIn of 3600 is only reported. The access token in sessions, and the
                // new refresh token, stay valid until logOutUser removes the access token or a
                // refreshToken call spends the refresh token. Meanwhile an old refresh token is
                // refused because remove takes it out of refreshTokens on first use.
                answer("RefreshTokenResponseMessage", "responseCode" to "1", "status" to "SUCCESS", "accessToken" to access,
                    "refreshToken" to refresh, "expiresIn" to "3600", "tokenType" to "Bearer", "channelPartnerID" to value("channelPartnerID"))
            }
            "getProducts" -> json(obj("GetProductsResponseMessage" to (products.asJsonObject.deepCopy().apply { addProperty("responseCode", "1") })))
            else -> {
                val accountKey = req.header("Authorization")?.removePrefix("Bearer ")?.let { sessions[it] }
                val acct = account(req)
                if (accountKey == null || acct == null)
                    return@route json(obj("error" to "Invalid Session"), 401)
                val contacts = acct["contacts"].asJsonArray
                when (call) {
                    "getContact" -> answer("GetContactResponseMessage", "responseCode" to "1", "contactMessage" to contacts)
                    "getAccountProfile" -> answer("GetAccountProfileResponseMessage", "responseCode" to "1",
                        "accountId" to acct["accountId"].asString, "accountStatus" to "ACTIVE", "subscriptionStatus" to acct["subscriptionStatus"].asBoolean,
                        "accountSubType" to acct["accountSubType"].asString, "email" to contacts.first().str("email"),
                        "customerFirstName" to contacts.first().str("firstName"),
                        "subscribedProductCodes" to acct["entitlements"].asJsonArray.map { it.str("ovpSKU") },
                        "neverSubscribed" to !acct["subscriptionStatus"].asBoolean)
                    "getEntitlements" -> {
                        val ovat = "ovat-$accountKey-" + UUID.randomUUID()
                        sessions[ovat] = accountKey
                        answer("GetEntitlementsResponseMessage", "responseCode" to "1", "AccountServiceMessage" to acct["entitlements"],
                            "ovatToken" to ovat, "ovatTokenExpiry" to 3600)
                    }
                    "getVODEntitlements" -> answer("GetVODEntitlementsResponseMessage", "tvodToken" to "tvod-$accountKey",
                        "message" to "OK", "VODDetailsMessage" to acct["vod"])
                    "getVODCatalog" -> answer("GetVODCatalogResponseMessage", "tvodToken" to "tvod-$accountKey", "message" to "OK",
                        "vodDetails" to items.filter { it["pt"].asString.equals("tvod", true) }.map {
                            val rental = it["rental"].asJsonObject
                            obj("assetID" to it["id"].asString, "skuORQuickCode" to "TVOD-" + it["id"].asString.substringAfter('-'),
                                "productName" to title(it), "displayName" to title(it), "retailPrice" to rental["retailPrice"].asString,
                                "rentalPeriod" to rental["rentalPeriod"].asString,
                                "currencyCode" to "INR", "currencySymbol" to "\u20b9", "promotions" to rental["promotions"])
                        })
                    "validateParentalControlPIN" -> if (message.str("parentalControlPin") == acct["pin"].asString)
                        answer("ValidateParentalControlPINResponseMessage", "responseCode" to "1", "status" to "SUCCESS")
                        else fail("ValidateParentalControlPINResponseMessage", "eV2381", "Incorrect PIN")
                    "logOutUser" -> {
                        sessions.remove(req.header("Authorization")!!.removePrefix("Bearer "))
                        answer("LogOutUserResponseMessage", "responseCode" to "1")
                    }
                    // Payments are never approved here: orders need a receipt the stand-in cannot verify.
                    "addSubscription" -> fail("AddSubscriptionResponseMessage", "eV2327", "Payment could not be verified")
                    "createPaymentQRCode" -> answer("CreatePaymentQRCodeResponseMessage", "responseCode" to "1", "paymentChannel" to "PAYTMQR",
                        "transactionID" to "TX-" + UUID.randomUUID(), "qrData" to "upi://pay?pa=stand-in@upi&am=0", "message" to "QR created")
                    "sendPayTMQRPaymentLink" -> answer("SendPayTMQRPaymentLinkResponseMessage", "responseCode" to "1", "status" to "SENT", "message" to "Link sent")
                    "getTransactionStatusV2" -> answer("GetTransactionStatusV2ResponseMessage", "responseCode" to "1", "isPending" to true,
                        "transactionStatus" to "PENDING", "comments" to "Awaiting payment")
                    "updateProfile" -> {
                        val id = message.str("contactID")
                        val contact = contacts.map { it.asJsonObject }.firstOrNull { it.str("contactID") == id }
                            ?: return@route fail("UpdateProfileResponseMessage", "eV2010", "Unknown contact")
                        message.str("firstName")?.let { contact.addProperty("firstName", it) }
                        message.str("contentLanguage")?.let { contact.addProperty("contentLanguage", it) }
                        message.str("language")?.let { contact.addProperty("language", it) }
                        answer("UpdateProfileResponseMessage", "responseCode" to "1", "status" to "SUCCESS")
                    }
                    "addContact" -> {
                        val name = message.str("name") ?: return@route fail("AddContactResponseMessage", "eV2010", "Name is required")
                        synchronized(contacts) {
                            contacts.add(JsonObject().apply {
                                addProperty("contactID", "CT-" + UUID.randomUUID().toString().take(8)); addProperty("firstName", name)
                                addProperty("contactType", "secondary"); addProperty("main", false)
                                addProperty("contentLanguage", message.str("contentLang")); addProperty("language", message.str("preferredLang"))
                            })
                        }
                        answer("AddContactResponseMessage", "responseCode" to "1", "message" to "Contact added")
                    }
                    else -> json(obj("error" to "no UMS call $call"), 404)
                }
            }
        }
    }

    // Remote logger: accepts and drops the entries.
    route("POST", "/write") { _, _ -> Response(204, "") }
    return this
}
