package tv.calnoria.app

import android.content.Context

fun checkForUpdateAndNotices(ctx: Context): Pair<AndroidUpdateInfo?, List<AdminNotice>> {
    val field = AndroidUpdateService(ctx)
    // The update check runs before the notices load, and an exception from either reaches the
    // caller.
    return field.check() to NotificationService().load()
}
