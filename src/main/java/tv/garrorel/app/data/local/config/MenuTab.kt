/*
 * Describes one menu tab, where id and name are required and alias and tag may be null.
 */
package tv.garrorel.app.data.local.config

data class MenuTab(
    val tid: String,
    val name: String,
    val alias: String?,
    val tag: String?
)
