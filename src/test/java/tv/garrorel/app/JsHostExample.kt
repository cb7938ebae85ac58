package tv.garrorel.app

import com.facebook.react.bridge.JavaOnlyMap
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
    private val host = JsHost()

    private fun js(module: String, method: String, vararg args: Any?): Any? {
        val settled = host.call(module, method, *args)
        println("$module.$method(${args.joinToString()}) -> " + (settled?.error?.let { "rejected $it" } ?: "resolved ${settled?.value}"))
        return settled?.value
    }

    @Test
    fun run() {
        js("SplashTimeAnalytics", "getTimeSinceStartup")
        val key = OctetSequenceKeyGenerator(256).generate().toJSONString()
        val jwe = js("Jose", "encrypt", JavaOnlyMap.of("payload", "hello", "key", key, "alg", "dir", "enc", "A256GCM"))
        js("Jose", "decrypt", JavaOnlyMap.of("jwe", jwe, "key", key))
        js("Jose", "decrypt", JavaOnlyMap.of("jwe", "not-a-jwe", "key", key))
        for (m in listOf("securityStatus", "supportedAudioCodecs", "supportedVideoCodecs", "getDeviceCapability", "getMaxSecuredDecoderInstances"))
            js("QPNxgDeviceInformation", m)
        js("QPNxgContentAuthorizer", "initWithConfig", JavaOnlyMap.of("clientRegistrationEndpointURL", "http://127.0.0.1:9/platform",
            "contentAuthEndpointURL", "http://127.0.0.1:9/platform"))
        js("QPNxgContentAuthorizer", "isConfigured")
        js("QPNxgContentAuthorizer", "dispose")
        js("QPNxgImmersiveController", "setupImmersiveMode")
        js("QPNxgImmersiveController", "revertImmersiveMode")
        host.activity.pause().stop()
        host.jsCalls.forEach { println("to JS: $it") }
    }
}
