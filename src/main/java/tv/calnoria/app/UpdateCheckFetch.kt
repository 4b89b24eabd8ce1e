package tv.calnoria.app

import android.content.Context

/** vérification de mise à jour. */
internal class UpdateCheckFetch(private val ctx: Context) {
    /**
     * Builds a new service on every call. A null result from check is returned as is.
     */
    suspend operator fun invoke(): AndroidUpdateInfo? = AndroidUpdateService(ctx).check()
}
