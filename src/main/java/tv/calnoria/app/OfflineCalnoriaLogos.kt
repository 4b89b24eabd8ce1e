/*
 * Maps channel and team names to bundled logo asset URLs without network access. Each lookup
 * normalises the name, applies a small fixed alias table, and reads an exact key from a
 * tab-separated asset file. Each file is loaded once on first use and cached in a volatile field.
 * A name with no exact key returns null.
 */
package tv.calnoria.app

import android.content.Context
import java.text.Normalizer

/** Looks bundled logos up by channel or team name, fully offline. */
internal object OfflineCalnoriaLogos {
    @Volatile private var channels: Map<String, String>? = null
    @Volatile private var teams: Map<String, String>? = null

    // lowercase + strip accents + drop quality/country tags
    fun norm(s: String): String {
        val x = s.lowercase()
        val noAcc = Normalizer.normalize(x, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "")
            .replace("+", " plus ")
            .replace("&", " and ")
        // Whole-word tags become spaces, so "TF1 HD" ends up as "tf1" after the final collapse and
        // trim.
        val noCruft = noAcc.replace(
            Regex("\\b(fr|be|ch|tn|dz|ma|uk|us|hd|fhd|uhd|4k|hevc|h265|sd|vip|backup)\\b"), " "
        )
        return noCruft.replace(Regex("[^a-z0-9]+"), " ").trim().replace(Regex("\\s+"), " ")
    }

    @Synchronized
    private fun load(ctx: Context, file: String): Map<String, String> {
        val map = HashMap<String, String>()
        // If the asset is missing or unreadable, the entries read so far are returned, possibly
        // none. That map is still cached, so loading is not retried.
        runCatching {
            ctx.assets.open("bundled_logos/$file.tsv").bufferedReader().useLines { lines ->
                for (line in lines) {
                    val parts = line.split('\t')
                    // Lines without exactly one tab are skipped, and the first entry for a key
                    // wins.
                    if (parts.size == 2) map.putIfAbsent(parts[0], parts[1])
                }
            }
        }
        return map
    }

    private fun find(map: Map<String, String>, name: String): String? {
        val n = norm(name)
        val alias = when {
            // Accents are already stripped, so "TF1 Séries Films" contains "series" and keeps its
            // own name.
            Regex("(^| )tf1( |$)").containsMatchIn(n) && !n.contains("series") && !n.contains("max") -> "tf1"
            n == "m6 plus" -> "m6"
            Regex("^(al |el )?(watania|wataniya) (1|one)$").matches(n) || n in setOf("tunisia national 1", "tunisie nationale 1", "television tunisienne 1") -> "watania 1"
            Regex("^(al |el )?(watania|wataniya) (2|two)$").matches(n) || n in setOf("tunisia national 2", "tunisie nationale 2", "television tunisienne 2") -> "watania 2"
            else -> n
        }
        // only exact normalised name or its alias - never a fuzzy guess
        return map[alias]
    }

    fun channel(ctx: Context, name: String): String? {
        // The null check is repeated inside the lock so that two concurrent first calls load the
        // file only once.
        if (channels == null) synchronized(this) { if (channels == null) channels = load(ctx, "channels") }
        return find(channels ?: emptyMap(), name)?.let { "file:///android_asset/bundled_logos/$it" }
    }

    fun team(ctx: Context, name: String): String? {
        if (teams == null) synchronized(this) { if (teams == null) teams = load(ctx, "teams") }
        val lookup = when (norm(name)) {
            "om" -> "marseille"
            "psg" -> "paris saint germain"
            "real" -> "real madrid cf"
            "barca" -> "barcelone"
            "milan" -> "ac milan"
            else -> name
        }
        return find(teams ?: emptyMap(), lookup)?.let { "file:///android_asset/bundled_logos/$it" }
    }
}
