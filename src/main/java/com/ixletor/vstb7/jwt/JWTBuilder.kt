/*
 * Collects a signing algorithm plus header and payload settings, then assembles them into a
 * JWTCreator. The header and payload lambdas mutate builders held for this instance's lifetime, so
 * repeated calls accumulate settings. The algorithm defaults to NONE when never set. get() fills
 * in default `alg` and `typ` headers just before building.
 */
package com.ixletor.vstb7.jwt

/**
 * Builder class that allows construction of [JWTCreator] instances that can be used to generate JWT
 * tokens.
 */
class JWTBuilder {

    private var algorithm: Algorithm = Algorithm.NONE
    private var headerBuilder = JWTHeaderBuilder()
    private val payloadBuilder = JWTPayloadBuilder()

    /**
     * Convenience function to set the algorithm that will be used for signing.
     *
     * @param algorithm signing algorithm.
     */
    fun algorithm(algorithm: Algorithm) {
        this.algorithm = algorithm
    }

    /**
     * Used to construct a [JWTCreator] to be used in generating JWT principals.
     *
     * @param ignoreType when you want to omit the default `typ` header.
     * @return [JWTCreator]
     */
    internal operator fun get(ignoreType: Boolean = false): JWTCreator {

        // Use the supplied algorithm's name unless an `alg` header has been set already.
        if (!headerBuilder.has("alg")) {
            // The default is written into the held header builder, so a later get() finds `alg`
            // present and keeps this name even if algorithm() changed it.
            headerBuilder.alg(algorithm.name)
        }

        // Default JWT type header for JWTs
        if (!ignoreType && !headerBuilder.has("typ")) {
            // With ignoreType true, or a `typ` already configured, no `typ` header is added.
            headerBuilder.typ("JWT")
        }

        return JWTCreator(
            algorithm = algorithm,
            headerJson = headerBuilder.get(),
            payloadJson = payloadBuilder.get()
        )
    }

    /**
     * Configure the header used to generate the JWT.
     */
    fun header(headerBuilderConfigure: JWTHeaderBuilder.() -> Unit) {
        // Applies the block to the held builder, so values from earlier calls stay unless
        // overwritten.
        headerBuilderConfigure.invoke(headerBuilder)
    }

    /**
     * Configure the payload used to generate the JWT.
     */
    fun payload(payloadBuilderConfigure: JWTPayloadBuilder.() -> Unit) {
        payloadBuilderConfigure.invoke(payloadBuilder)
    }
}
