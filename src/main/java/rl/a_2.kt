/*
 * Analytics event of the SDK: a() its name, b() its properties.
 */
package rl

class a_2(private val name: Name, private val properties: Map<String, Any?>) {
    fun a(): Name = name

    fun b(): Map<String, Any?> = properties

    class Name(private val value: String) {
        fun a(): String = value
    }
}
