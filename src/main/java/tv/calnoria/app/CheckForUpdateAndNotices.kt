/*
 * Checks for an update first, then loads admin notices, and pairs both results.
 */
package tv.calnoria.app

import android.content.Context

fun checkForUpdateAndNotices(ctx: Context): Pair<AndroidUpdateInfo?, List<AdminNotice>> {
    return AndroidUpdateService(ctx).check() to NotificationService().load()
}
