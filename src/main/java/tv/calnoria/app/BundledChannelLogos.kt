/*
 * Turns a channel name into a bundled logo's asset URL: an index parsed once from assets is
 * cached, and resolve tries the normalized name, then alternative spellings, returning the first
 * hit or null.
 */
package tv.calnoria.app

import android.content.Context

internal object BundledChannelLogos {
    private var index: Map<String, String>? = null

    @Synchronized
    private fun getIndex(ctx: Context): Map<String, String> {
        index?.let { return it }
        val idx = HashMap<String, String>()
        // A missing or unreadable index simply leaves the map empty.
        runCatching {
            ctx.assets.open("channel_logos/index.tsv").bufferedReader().use { br ->
                br.lineSequence().forEach { line ->
                    val parts = line.split(*charArrayOf())
                    // Lines without exactly two fields are skipped; for a duplicate key the first
                    // line wins.
                    if (parts.size == 2) idx.putIfAbsent(parts[0], parts[1])
                }
            }
        }
        index = idx
        return idx
    }

    fun resolve(ctx: Context, name: String): String? {
        val idx = getIndex(ctx)
        val v = OfflineCalnoriaLogos.norm(name)
        val variants = mutableListOf(v)
        if (Regex("").containsMatchIn(v)) {
            variants.addAll(listOf("", ""))
        }
        if (v.startsWith("canal plus")) {
            // For example, "canal plus sport" is also tried as "canal sport".
            variants.add(v.replace("canal plus", "canal"))
        }
        for (c in variants) idx[c]?.let { return "file:///android_asset/channel_logos/$it" }
        return null
    }
}
