/*
 * Resolves logo image URLs for channel and team names from two remote JSON indexes, each mapping
 * normalized names to paths under a base URL. Each index section is downloaded on first use,
 * blocking the calling thread, and cached in a volatile map; an empty result from a failed
 * download is cached too and not refetched. channelCandidates normalizes the name, rewrites some
 * names to canonical keys, adds a first-index logo only for French-looking input, then adds
 * second-index alias and exact matches. teamUrl skips country names and maps nicknames through
 * teamAliases before looking up the team section.
 */
package tv.calnoria.app

import com.google.gson.JsonParser
import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

object CalnoriaLogoRepository {
    /**
     * Index values are relative paths; each URL is built by appending the value to the matching
     * base.
     */
    private const val FOOT_INDEX = "https://media.example/app-logos/logos-index.json"
    private const val FOOT_BASE = "https://media.example/app-logos/"
    private const val LYNG_INDEX = "https://media.example/lyngsat/logos-index.json"
    private const val LYNG_BASE = "https://media.example/lyngsat/"

    /**
     * The short timeouts cap how long a first lookup can block on a slow index download.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(7, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .build()

    /**
     * Null means not loaded yet; any non-null map, even an empty one, is reused for the rest of
     * the process.
     */
    @Volatile private var footChannels: Map<String, String>? = null
    @Volatile private var footTeams: Map<String, String>? = null
    @Volatile private var lyngChannels: Map<String, String>? = null
    @Volatile private var lyngAliases: Map<String, String>? = null

    /**
     * Keys must already be in norm() form because teamUrl looks them up with normalized input;
     * values are normalized team-section keys.
     */
    private val teamAliases = mapOf(
        "psg" to "paris saint germain",
        "paris sg" to "paris saint germain",
        "real madrid" to "real madrid cf",
        "real" to "real madrid cf",
        "rma" to "real madrid cf",
        "barcelona" to "barcelone",
        "barca" to "barcelone",
        "fc barcelona" to "barcelone",
        "om" to "marseille",
        "man united" to "manchester united fc",
        "man utd" to "manchester united fc",
        "man city" to "manchester city fc",
        "milan" to "ac milan",
        "inter" to "inter milan",
        "bayern" to "bayern munich",
        "dortmund" to "bv borussia 09 dortmund",
        "porto" to "fc porto",
        "benfica" to "sl benfica"
    )

    // Lookup key: lowercase, accents stripped, country/quality tags removed, only [a-z0-9] words.
    private fun norm(value: String): String {
        // Example: "Canal+ Sport" becomes "canal plus sport", and "TF1 HD (FR)" loses "hd", "fr"
        // and the parentheses to give "tf1".
        val raw = value.lowercase()
        // NFD splits accented letters into base letter plus combining mark, so removing \p{M}
        // turns "é" into "e".
        val decomposed = Normalizer.normalize(raw, Normalizer.Form.NFD)
            .replace("\\p{M}+".toRegex(), "")
            .replace("+", " plus ")
            .replace("&", " and ")
        return decomposed
            .replace("\\b(fr|be|ch|tn|dz|ma|uk|us|hd|hdplus|fhd|uhd|4k|8k|hevc|h265|sd|vip|backup|multi|super|raw)\\b".toRegex(), " ")
            .replace("[-+]?[15]h\\b".toRegex(), " ")
            .replace("\\b(1080p|720p|2160p)\\b".toRegex(), " ")
            .replace("[^a-z0-9]+".toRegex(), " ")
            .replace("\\s+".toRegex(), " ")
            .trim()
    }

    /**
     * A non-2xx response, a missing section or any exception, including a non-string value, yields
     * an empty map; keys that collide after norm() keep the last entry.
     */
    private fun fetch(url: String, section: String): Map<String, String> {
        return try {
            client.newCall(Request.Builder().url(url).header("User-Agent", XtreamService.APP_USER_AGENT).build()).execute().use { response ->
                if (!response.isSuccessful) return emptyMap()
                val root = JsonParser.parseString(response.body?.string().orEmpty()).asJsonObject
                val obj = root.getAsJsonObject(section) ?: return emptyMap()
                obj.entrySet().associate { (k, v) -> norm(k) to v.asString }
            }
        } catch (_: Exception) { emptyMap() }
    }

    /**
     * Unlike fetch, values are normalized too, because addLyng uses them as keys into lyngC().
     */
    private fun aliases(): Map<String, String> {
        lyngAliases?.let { return it }
        val value: Map<String, String> = try {
            client.newCall(Request.Builder().url(LYNG_INDEX).header("User-Agent", XtreamService.APP_USER_AGENT).build()).execute().use { response ->
                if (!response.isSuccessful) emptyMap() else {
                    val root = JsonParser.parseString(response.body?.string().orEmpty()).asJsonObject
                    root.getAsJsonObject("aliases")?.entrySet()?.associate { (k, v) -> norm(k) to norm(v.asString) } ?: emptyMap()
                }
            }
        } catch (_: Exception) { emptyMap() }
        lyngAliases = value
        return value
    }

    /**
     * footC and footT fetch FOOT_INDEX separately, so that file is downloaded once per section.
     */
    private fun footC(): Map<String, String> = footChannels ?: fetch(FOOT_INDEX, "channels").also { footChannels = it }
    private fun footT(): Map<String, String> = footTeams ?: fetch(FOOT_INDEX, "teams").also { footTeams = it }
    private fun lyngC(): Map<String, String> = lyngChannels ?: fetch(LYNG_INDEX, "channels").also { lyngChannels = it }

    /**
     * Matching is exact on the normalized name only.
     */
    private fun lookup(name: String, map: Map<String, String>): String? {
        val n = norm(name)
        map[n]?.let { return it }
        return null
    }

    /**
     * Example: category "Sports", name "Canal+ FR" gives raw "sports canal+ fr", which matches the
     * bare " fr" pattern.
     */
    private fun isFrenchCategory(category: String, name: String): Boolean {
        val c = norm(category)
        // Uses the raw lowercase text, since norm() strips "fr" and parentheses and would hide
        // "(FR)" and a bare "FR".
        val raw = "$category $name".lowercase()
        return c.contains("france") || c.contains("canal plus") || c.contains("canalplus") || c.contains("ligue 1") || c.contains("lfp") || c.contains("francais") ||
            Regex("\\((fr|fra)\\)", RegexOption.IGNORE_CASE).containsMatchIn(raw) || Regex("(^|[^a-z])(france|french|francais)([^a-z]|$)", RegexOption.IGNORE_CASE).containsMatchIn(raw) ||
            Regex("(^| )fr( |$)").containsMatchIn(raw)
    }

    /**
     * Returns distinct URLs in order, first-index logos before second-index ones, or an empty
     * list.
     */
    fun channelCandidates(name: String, category: String = ""): List<String> {
        val out = mutableListOf<String>()
        var n = norm(name)
        // The else-if chain takes the first match; "M6+ HD" normalizes to "m6 plus" and becomes
        // "m6".
        if (Regex("(^| )m6 plus?( |$)").containsMatchIn(n)) n = "m6"
        else if (Regex("(^| )tf1( |$)").containsMatchIn(n)) n = "tf1"
        else if (n.contains("sport max 4")) n = "bein sports 4"
        else if (n.contains("sport max 5")) n = "bein sports 5"
        else if (n.contains("sport max 6")) n = "bein sports 6"
        else if (n.contains("sport max 7")) n = "bein sports 7"
        else if (n.contains("sport max 8")) n = "bein sports 8"
        else if (n.contains("sport max 9")) n = "bein sports 9"
        else if (n.contains("sport max 10")) n = "bein sports 10"
        // The French check reads the original category and name, not the rewritten key.
        if (isFrenchCategory(category, name)) {
            footC()[n]?.let { out.add(FOOT_BASE + it) } ?: lookup(n, footC())?.let { out.add(FOOT_BASE + it) }
        }
        // The second index is always consulted, so a French channel can produce two candidates.
        addLyng(n, out)
        return out.distinct()
    }

    // Alias hit and exact hit are both added; the normalized lookup is used only when neither matched.
    private fun addLyng(n: String, out: MutableList<String>) {
        val alias = aliases()[n]?.let { lyngC()[it] }
        alias?.let { out.add(LYNG_BASE + it) }
        // The exact hit is added even when the alias hit is, and the fallback lookup runs only if
        // both missed.
        lyngC()[n]?.let { out.add(LYNG_BASE + it) } ?: if (alias == null) lookup(n, lyngC())?.let { out.add(LYNG_BASE + it) } else null
    }

    /**
     * The first candidate wins, so a first-index logo takes precedence; null when nothing matched.
     */
    fun channelUrl(name: String, category: String = ""): String? = channelCandidates(name, category).firstOrNull()

    fun teamUrl(name: String): String? {
        if (CountryFlagResolver.isCountry(name)) return null
        val n = norm(name)
        // Example: "PSG" normalizes to "psg" and resolves to "paris saint germain"; unknown names
        // are looked up unchanged.
        val key = teamAliases[n] ?: n
        return lookup(key, footT())?.let { FOOT_BASE + it }
    }
}
