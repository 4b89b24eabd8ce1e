/*
 * Holds a server list, a maintenance flag and message, an issue time and a signature, each with a
 * default.
 */
package tv.calnoria.app

data class RemoteConfig(
    val servers: List<ServerItem> = emptyList(),
    val maintenance: Boolean = false,
    val message: String? = null,
    val issued_at: Long = 0,
    val signature: String? = null
)
