/*
 * Parameters of an ad request: b() the ad unit id, c() the extras sent with the request.
 */
package xm

class a_2(private val adUnitId: String?, private val extras: Map<String, String>?) {
    fun b(): String? = adUnitId

    fun c(): Map<String, String>? = extras
}
