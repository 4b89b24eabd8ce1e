/*
 * Admin notice record whose fields all have defaults, so it needs no arguments.
 */
package tv.calnoria.app

data class AdminNotice(
    val id: String = "",
    val title: String = "",
    val message: String = "",
    val type: String = "info",
    val active: Boolean = true,
    val createdAt: String = "",
)
