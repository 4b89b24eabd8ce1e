/*
 * Holds an episode's id, title and optional container file extension.
 */
package tv.calnoria.app

data class Episode(
    val id: String = "",
    val title: String = "",
    val container_extension: String? = null,
)
