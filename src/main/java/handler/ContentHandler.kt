/*
 * The creator host's handler of content created in its screens.
 */
package handler

interface ContentHandler {
    fun handle(path: String?)
}
