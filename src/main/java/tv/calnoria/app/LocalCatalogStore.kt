/*
 * Persists one AppState per user as a JSON file in app storage, and tracks in shared preferences
 * when that user was last fully synced. save writes the file and by default stamps the sync time
 * that lastSync and refreshDue read. load reads the state back.
 */
package tv.calnoria.app

import android.content.Context
import com.google.gson.Gson
import java.io.File

class LocalCatalogStore(private val context: Context) {
    private val gson = Gson()
    private val meta = context.getSharedPreferences("catalog_sync_v2", Context.MODE_PRIVATE)

    /**
     * Example: "Jo.Doe@X" becomes "jo.doe_x", which is used in both the file name and the
     * preference key.
     */
    private fun safe(v: String) = v.lowercase().replace(Regex("[^a-z0-9._-]"), "_")
    private fun file(user: String) = File(context.filesDir, "catalog-${safe(user)}.json")
    private fun syncKey(user: String) = "last_full_sync_${safe(user)}"

    fun save(user: String, state: AppState, markSynced: Boolean = true) {
        val f = file(user)
        // The JSON is fully written to a sibling .tmp before it replaces the real file. If the
        // rename fails, the copy fallback still overwrites it.
        val tmp = File(f.absolutePath + ".tmp")
        tmp.outputStream().buffered().writer().use { gson.toJson(state, AppState::class.java, it) }
        if (f.exists()) f.delete()
        if (!tmp.renameTo(f)) {
            tmp.copyTo(f, overwrite = true); tmp.delete()
        }
        if (markSynced) meta.edit().putLong(syncKey(user), System.currentTimeMillis()).apply()
    }

    fun load(user: String): AppState? {
        return try {
            val f = file(user)
            // A missing file, unreadable JSON or any IO error all yield null.
            if (!f.exists()) return null
            f.inputStream().buffered().reader().use { gson.fromJson(it, AppState::class.java) }
        } catch (e: Exception) { null }
    }

    fun lastSync(user: String) = meta.getLong(syncKey(user), 0L)
    /**
     * A refresh is due once 86,400,000 ms (24 hours) have passed. A user never synced reads 0 and
     * is always due.
     */
    fun refreshDue(user: String, now: Long = System.currentTimeMillis()) = now - lastSync(user) >= 24L * 60L * 60L * 1000L
}
