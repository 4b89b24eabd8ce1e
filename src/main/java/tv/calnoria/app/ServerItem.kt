/*
 * One server entry with name, URL and priority, defaulting to empty strings and 1.
 */
package tv.calnoria.app

data class ServerItem(val name: String = "", val url: String = "", val priority: Int = 1)
