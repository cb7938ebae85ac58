/*
 * Drives the program through JsHost the way a JS host would, against a local backend. Each js call
 * finds a native method by name, adds a promise, waits for it to settle, and prints the resolved
 * value or the rejection. Later calls reuse earlier results, such as the JWE string and the player
 * handle, so the order of calls matters. Some inputs are meant to be refused, such as a string
 * that is not a JWE or player -1; these outcomes are printed, not asserted. At the end the test
 * stops the activity, prints the calls made to JS, closes the backend and clears the program's
 * process-wide state.
 */
package tv.garrorel.app

import backend.socialRoutes
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.ixletor.StandInPlatform
import com.ixletor.playback.QpNxgPlayerModule
import com.nimbusds.jose.jwk.gen.OctetSequenceKeyGenerator
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The React Native program's start command (`mvn -B test -Dtest=JsHostExample`): does the JS host's part —
 * starts the program, calls its native modules by their JS names with maps as the JS would, and prints what
 * each call settles with and what the program emits to JS.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [ShadowWidevine::class])
class JsHostExample {
    /**
     * Built during field initialization, so MainApplication and MainActivity are already running
     * when run() begins.
     */
    private val host = JsHost()
    /** The stand-in backend on 127.0.0.1. */
    private val platform = StandInPlatform()

    /**
     * Returns null when the call timed out or was rejected, because settled is then null or holds
     * only an error; a rejection prints its code, message and userInfo map.
     */
    private fun js(module: String, method: String, vararg args: Any?): Any? {
        val settled = host.call(module, method, *args)
        println("$module.$method(${args.joinToString()}) -> " + (settled?.error?.let { "rejected $it" } ?: "resolved ${settled?.value}"))
        return settled?.value
    }

    @Test
    fun run() {
        js("SplashTimeAnalytics", "getTimeSinceStartup")
        // A fresh 256-bit symmetric key, as JWK JSON, is used by both Jose calls; with alg dir and
        // A256GCM the key serves directly as the content key, which must be 256 bits long.
        val key = OctetSequenceKeyGenerator(256).generate().toJSONString()
        val jwe = js("Jose", "encrypt", JavaOnlyMap.of("payload", "hello", "key", key, "alg", "dir", "enc", "A256GCM"))
        // Takes the encrypt call's result as its input; if encrypt was rejected, jwe is null here.
        js("Jose", "decrypt", JavaOnlyMap.of("jwe", jwe, "key", key))
        js("Jose", "decrypt", JavaOnlyMap.of("jwe", "not-a-jwe", "key", key))
        for (m in listOf("securityStatus", "supportedAudioCodecs", "supportedVideoCodecs", "getDeviceCapability", "getMaxSecuredDecoderInstances"))
            js("QPNxgDeviceInformation", m)
        val base = platform.backend.baseUrl
        js("QPNxgBookmarkService", "initializeBookmarkService", JavaOnlyMap.of("bookmarkServiceEndpoint", base))
        js("QPNxgPlatformAuthorizer", "initWithConfig", platform.authConfig, "user-token")
        js("QPNxgContentAuthorizer", "initWithConfig", JavaOnlyMap.of("clientRegistrationEndpointURL", base + "platform",
            "contentAuthEndpointURL", base + "platform", "syndicationSSOEndPointURL", base + "platform"))
        js("QPNxgContentAuthorizer", "ensureClientRegistration")
        // The null is passed for the method's second parameter; js adds the promise after it. The
        // same request is then repeated with mv-9999.
        js("QPNxgContentAuthorizer", "authorizePlayback", JavaOnlyMap.of("mediaID", "mv-1002", "mediaType", "dash",
            "consumptionType", "vod", "catalogType", "movie", "drmType", "none"), null)
        js("QPNxgContentAuthorizer", "authorizePlayback", JavaOnlyMap.of("mediaID", "mv-9999", "mediaType", "dash",
            "consumptionType", "vod", "catalogType", "movie", "drmType", "none"), null)
        js("QPNxgContentAuthorizer", "authorizePartnerPlayback", JavaOnlyMap.of("mediaID", "pt-5001", "consumptionType", "vod",
            "catalogType", "movie"), null)
        js("QPNxgContentAuthorizer", "dispose")
        js("QPNxgBookmarkService", "initializeBookmarkService", JavaOnlyMap.of("bookmarkServiceEndpoint", base))
        // The movie call leaves the last two arguments null, while the episode call fills them
        // with s1 and e1.
        js("QPNxgBookmarkService", "putBookmark", "mv-1002", 42.0, null, null)
        js("QPNxgBookmarkService", "putBookmark", "ep-2001-101", 310.0, "s1", "e1")
        js("QPNxgBookmarkService", "getBookmark", "ep-2001-101")
        js("QPNxgBookmarkService", "getBookmarks", JavaOnlyMap.of("pageSize", 5))
        // The count is taken before and after mv-1002 is deleted, so the two printed counts show
        // the delete's effect.
        js("QPNxgBookmarkService", "getBookmarkCount")
        js("QPNxgBookmarkService", "deleteBookmark", "mv-1002")
        js("QPNxgBookmarkService", "getBookmarkCount")
        js("QPNxgImmersiveController", "setupImmersiveMode")
        js("QPNxgImmersiveController", "revertImmersiveMode")
        // Adds the social routes to the same backend before the social SDK is started against it.
        platform.backend.socialRoutes()
        // The social SDK starts as the JS starts it (its key validation runs on the program's WorkManager).
        host.call("MiriRiaModule", "initMiriRiaSDK", JavaOnlyMap.of("userID", "u42", "apiKey", "social-demo-key", "apiSecret", "social-demo-secret",
            "userFirstName", "Asha", "railContentIds", null, "onlyShortsSubFeed", false, "miririaBaseUrl", base, "baseUrl", base), timeoutMs = 0)
        // The resolved value is the player handle, passed to every later QpNxgPlayer call. The
        // second createPlayer has no content id and an empty Conviva key; only its outcome is
        // printed.
        val player = js("QpNxgPlayer", "createPlayer", JavaOnlyMap.of("mediaURL", base + "media/clip.wav", "mediaType", "mp4",
            "contentID", "mv-1002", "heartbeatToken", "hb-1", "heartbeatConfiguration", JavaOnlyMap.of("heartbeatEndPointURL", base),
            "isConvivaEnabled", true, "convivaOptions", JavaOnlyMap.of("convivaCustomerKey", "rn-key", "convivaGatewayURL", base + "conviva",
                "viewerId", "viewer-1", "mediaName", "Clip")))
        js("QpNxgPlayer", "createPlayer", JavaOnlyMap.of("mediaURL", base + "media/clip.wav", "mediaType", "mp4",
            "isConvivaEnabled", true, "convivaOptions", JavaOnlyMap.of("convivaCustomerKey", "")))
        for (m in listOf("attachListener", "load", "play", "getStreamInformation"))
            js("QpNxgPlayer", m, player)
        js("QpNxgPlayer", "updateHeartbeatToken", player, "hb-2")
        js("QpNxgPlayer", "updateHeartbeatToken", player, "hb-3")
        // -1 is passed where a player handle goes, so the printout shows how a handle that
        // createPlayer never returned is answered.
        js("QpNxgPlayer", "updateHeartbeatToken", -1, "hb-3")
        val item = { name: String -> JavaOnlyMap.of("mediaURL", base + "media/$name.wav", "mediaType", "mp4", "contentID", name) }
        js("QpNxgPlayer", "addItemToQueue", player, item("b"))
        // The second map in this batch has no mediaURL; the next batch, with c and d, is complete.
        js("QpNxgPlayer", "addMultipleItemsToQueue", player, JavaOnlyArray.of(item("c"), JavaOnlyMap.of("mediaType", "mp4")))
        js("QpNxgPlayer", "addMultipleItemsToQueue", player, JavaOnlyArray.of(item("c"), item("d")))
        // Which item index 3 reaches depends on how many of the earlier additions were accepted.
        js("QpNxgPlayer", "removeFromQueueWithIndex", player, 3)
        for (m in listOf("getAllItems", "playNext", "playNext", "getCurrentlyPlayingItem", "hasNextItem", "playPrevious", "getCurrentlyPlayingItem"))
            js("QpNxgPlayer", m, player)
        // Reads the module's Conviva reporter map, keyed by player id, while the player is still
        // up; its keys are printed again after dispose.
        QpNxgPlayerModule.convivaReporterList.forEach { (id, reporter) ->
            println("Conviva: player $id, content session ${reporter.videoAnalytics?.sessionId}, ad session ${reporter.adAnalytics != null}") }
        for (m in listOf("pause", "stop", "detachListener", "dispose"))
            js("QpNxgPlayer", m, player)
        println("Conviva after stop: players ${QpNxgPlayerModule.convivaReporterList.keys.toList()}")
        // Pausing and stopping the activity makes it emit lifecycle events, which then appear
        // among the JS calls printed next.
        host.activity.pause().stop()
        host.jsCalls.forEach { println("to JS: $it") }
        platform.close()
        // Clears Koin, the SDK's initialized flag and the download manager singleton, so a later
        // test in the same JVM starts clean.
        JsHost.stopProgram()
    }
}
