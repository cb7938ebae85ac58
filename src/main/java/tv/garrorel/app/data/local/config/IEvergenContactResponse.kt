/*
 * Contract exposing a nullable contact response that can be replaced only through its setter.
 */
package tv.garrorel.app.data.local.config

import tv.garrorel.app.network.model.EvergenGetContactResponse

interface IEvergenContactResponse {

    val evergenGetContactResponse: EvergenGetContactResponse?
    fun setEvergenContactResponse(evergenGetContactResponse: EvergenGetContactResponse)
}
