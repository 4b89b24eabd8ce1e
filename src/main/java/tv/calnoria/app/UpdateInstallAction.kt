package tv.calnoria.app

import android.content.Context

/** installe la mise à jour décrite par `info`. */
internal class UpdateInstallAction(
    private val ctx: Context,
    private val info: AndroidUpdateInfo,
) {
    suspend fun run() {
        // Uses a new service instance, not the one that produced info.
        AndroidUpdateService(ctx).install(info)
    }
}
