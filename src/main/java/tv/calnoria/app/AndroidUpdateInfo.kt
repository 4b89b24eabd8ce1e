/*
 * Carries one Android update's details; every field has a default, so any may be omitted.
 */
package tv.calnoria.app

data class AndroidUpdateInfo(
    val versionCode: Int = 0,
    val versionName: String = "",
    val downloadUrl: String = "",
    val sha256: String = "",
    val mandatory: Boolean = false,
    val message: String = ""
)
