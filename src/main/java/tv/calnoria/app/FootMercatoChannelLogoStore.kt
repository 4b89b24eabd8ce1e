/*
 * Keeps channel logo images in the app's files directory, fetching any that are missing from a
 * footmercato channel page. The ensure method checks the disk through file and maps the normalized
 * name to a slug by the longest matching key. It then downloads that slug's page and picks an img
 * tag whose alt text holds every word of the channel name. The image is streamed to a .tmp file
 * that is renamed into place. An unknown name, a failed request or any exception gives null.
 */
package tv.calnoria.app

import android.content.Context
import java.io.File
import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

object FootMercatoChannelLogoStore {
    private val client = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .build()

    private val slugs = mapOf(
        "tf1 series films" to "tf1-series-films",
        "tf1" to "tf1",
        "canal plus foot" to "canal-plus-foot",
        "canal plus sport" to "canal-plus-sport",
        "canal plus" to "canal-plus",
        "m6" to "m6",
        "w9" to "w9",
        "rmc sport 1" to "rmc-sport",
        "bein sport" to "bein-sports",
        "eurosport" to "eurosport",
        "lequipe" to "lequipe",
        "l equipe" to "lequipe",
        "france 2" to "fr2",
        "france 3" to "fr3",
        "bfm" to "bfm",
        "cnews" to "cnews",
        "tmc" to "tmc",
        "tfx" to "tfx",
    )

    // Lowercases, strips accents, country/quality tags and +1h/+5h suffixes, and collapses the rest to words.
    private fun norm(v: String): String {
        var s = Normalizer.normalize(v.lowercase(Locale.ROOT), Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "")
        // Worked example: "Canal+ Sport FHD" becomes "canal plus  sport fhd" here, then the tag
        // pass drops "fhd", leaving "canal plus sport".
        s = s.replace("+", " plus ")
        s = s.replace(Regex("\\b(fr|be|ch|tn|dz|ma|hd|fhd|uhd|4k|hevc|h265|sd|vip|backup|multi|super)\\b"), " ")
        s = s.replace(Regex("[-+]?[15]h\\b"), " ")
        s = s.replace(Regex("[^a-z0-9]+"), " ")
        return s.replace(Regex("\\s+"), " ").trim()
    }

    private fun dir(context: Context): File = File(context.filesDir, "footmercato-channel-logos-v2").apply { mkdirs() }

    /**
     * Example: "TF1 HD" normalizes to "tf1" and is stored as tf1.img. Names that normalize to
     * nothing all share channel.img.
     */
    private fun key(name: String): String = norm(name).replace(' ', '-').ifBlank { "channel" }

    private fun target(context: Context, name: String): File = File(dir(context), "${key(name)}.img")

    /**
     * Files of 128 bytes or fewer count as absent, so ensure fetches them again.
     */
    fun file(context: Context, name: String): File? = target(context, name).takeIf { it.exists() && it.length() > 128L }

    private fun cleanChannel(name: String): String {
        val n = norm(name)
        // Keys are tried longest first, so "canal plus sport 2" picks "canal plus sport" over
        // "canal plus". An unmatched name is returned normalized.
        return slugs.keys.sortedByDescending { it.length }.firstOrNull { n == it || n.contains(it) } ?: n
    }

    private fun candidateFromPage(page: String, channel: String): String? {
        // One-letter words are dropped, so they never have to appear in the alt text.
        val words = cleanChannel(channel).split(' ').filter { it.length > 1 }
        Regex("<img[^>]+>", RegexOption.IGNORE_CASE).findAll(page).forEach { imgMatch ->
            val tag = imgMatch.value
            val alt = Regex("alt=[\\\"']([^\\\"']*)", RegexOption.IGNORE_CASE).find(tag)?.groupValues?.getOrNull(1).orEmpty()
            val altNorm = norm(alt)
            // Each remaining word must occur as a substring of the normalized alt. Tags with no
            // alt fail unless the word list is empty.
            if (words.any { !altNorm.contains(it) }) return@forEach
            // The first src or data-src value in the tag is taken.
            val src = Regex("(?:src|data-src)=[\\\"']([^\\\"']+)", RegexOption.IGNORE_CASE).find(tag)?.groupValues?.getOrNull(1) ?: return@forEach
            val clean = src.replace("&amp;", "&")
            val lower = clean.lowercase(Locale.ROOT)
            // Relative URLs are skipped rather than resolved.
            if (!clean.startsWith("http")) return@forEach
            if (listOf("logo-footmercato", "placeholder", "default", "social").any { lower.contains(it) }) return@forEach
            return clean
        }
        return null
    }

    fun ensure(context: Context, name: String, category: String = ""): File? {
        file(context, name)?.let { return it }
        val n = norm(name)
        // This uses the same longest-key match as cleanChannel, but a name with no key returns
        // null before any network call.
        val slug = slugs.entries
            .sortedByDescending { it.key.length }
            .firstOrNull { n == it.key || n.contains(it.key) }
            ?.value ?: return null
        return try {
            val page = client.newCall(Request.Builder().url("https://www.footmercato.net/programme-tv/chaine/$slug").header("User-Agent", "Mozilla/5.0 CALNORIA-TV-ANDROID").build())
                .execute().use { if (!it.isSuccessful) return null; it.body?.string().orEmpty() }
            val logoUrl = candidateFromPage(page, name) ?: return null
            val out = target(context, name)
            client.newCall(Request.Builder().url(logoUrl).header("User-Agent", "Mozilla/5.0 CALNORIA-TV-ANDROID").header("Referer", "https://www.footmercato.net/").build()).execute().use { r ->
                if (!r.isSuccessful) return null
                val ct = r.header("Content-Type").orEmpty()
                if (!ct.startsWith("image/")) return null
                // With no body, whatever is already on disk is returned.
                val input = r.body?.byteStream() ?: return file(context, name)
                // Written to a .tmp sibling first, so a download cut short never stands as the logo.
                val tmp = File(out.path + ".tmp")
                input.use { source -> tmp.outputStream().use { dst -> source.copyTo(dst) } }
                // The rename's result is not checked. The file call below decides the outcome.
                tmp.renameTo(out)
            }
            file(context, name)
        } catch (e: Exception) {
            null
        }
    }
}
