/*
 * Suspends while a newly created update service installs the given update info.
 */
package tv.calnoria.app

import android.content.Context

suspend fun installUpdate(ctx: Context, info: AndroidUpdateInfo) {
    AndroidUpdateService(ctx).install(info)
}
