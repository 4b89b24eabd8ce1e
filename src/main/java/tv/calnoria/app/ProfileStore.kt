/*
 * Records plays of stream items in private shared preferences and ranks given lists by play count
 * or last play time. watch writes a counter and a timestamp under a key built from the item's kind
 * and id. The query methods only read these values and return at most 24 items.
 */
package tv.calnoria.app

import android.content.Context
import android.content.SharedPreferences

/** Local watch profile: most-watched and recents, derived from plays. */
class ProfileStore(ctx: Context) {
    private val p = ctx.getSharedPreferences("profile_v2", Context.MODE_PRIVATE)

    /**
     * Series are keyed by series_id and other kinds by stream_id, and the kind prefix keeps equal
     * ids of different kinds apart.
     */
    private fun key(x: StreamItem) = "${x.kind}:" + if (x.kind == "series") x.series_id else x.stream_id
    private fun count(x: StreamItem) = p.getInt("count_" + key(x), 0)
    private fun last(x: StreamItem) = p.getLong("last_" + key(x), 0L)

    fun mostWatched(live: List<StreamItem>): List<StreamItem> =
        live.filter { count(it) > 0 }.sortedByDescending { count(it) }.take(24)

    fun mostWatchedContent(items: List<StreamItem>): List<StreamItem> =
        items.filter { count(it) > 0 }.sortedByDescending { count(it) }.take(24)

    fun recent(all: List<StreamItem>): List<StreamItem> =
        all.filter { p.contains("last_" + key(it)) }.sortedByDescending { last(it) }.take(24)

    fun watch(x: StreamItem) {
        val k = key(x)
        p.edit()
            .putLong("last_$k", System.currentTimeMillis())
            .putInt("count_$k", p.getInt("count_$k", 0) + 1)
            .apply()
    }
}
