package tv.calnoria.app

import android.content.Context
import java.io.File
import java.text.Normalizer
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/** Team logos kept as files, fetched once from a logo url or from the club's page. */
object LocalTeamLogoStore {
    private val client = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .build()

    private fun dir(context: Context) = File(context.filesDir, "team-logos").apply { mkdirs() }

    // "Paris Saint-Germain" gives "paris-saint-germain".
    private fun key(name: String): String =
        Normalizer.normalize(name.lowercase(), Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "")
            .replace(Regex("[^a-z0-9]+"), "-").trim('-').ifBlank { "team" }

    private fun target(context: Context, name: String) = File(dir(context), "${key(name)}.img")

    /** Files of 64 bytes or less count as missing. */
    fun file(context: Context, name: String): File? = target(context, name).takeIf { it.exists() && it.length() > 64L }

    private fun fetch(url: String): String = client.newCall(Request.Builder().url(url).header("User-Agent", "Mozilla/5.0 CALNORIA-TV-ANDROID").build())
        .execute().use { if (!it.isSuccessful) throw Exception("HTTP ${it.code}"); it.body?.string().orEmpty() }

    /** The logo of a club page: its og:image. */
    private fun clubLogo(slug: String): String? =
        Regex("<meta[^>]+property=[\"']og:image[\"'][^>]+content=[\"']([^\"']+)", RegexOption.IGNORE_CASE)
            .find(fetch("https://www.footmercato.net/club/$slug"))?.groupValues?.get(1)?.replace("&amp;", "&")

    /** url is an http(s) logo url, or "footmercato:<club slug>"; null finds nothing. */
    fun ensure(ctx: Context, name: String, url: String?): File? {
        file(ctx, name)?.let { return it }
        return try {
            val logoUrl = when {
                url == null -> return null
                url.startsWith("footmercato:") -> clubLogo(url.removePrefix("footmercato:")) ?: return null
                url.startsWith("http://") || url.startsWith("https://") -> url
                else -> return null
            }
            client.newCall(Request.Builder().url(logoUrl).header("User-Agent", "Mozilla/5.0 CALNORIA-TV-ANDROID").build()).execute().use { r ->
                if (!r.isSuccessful || !r.header("Content-Type").orEmpty().startsWith("image/")) return null
                val tmp = File(target(ctx, name).path + ".tmp")
                r.body?.byteStream()?.use { input -> tmp.outputStream().use { input.copyTo(it) }; tmp.renameTo(target(ctx, name)) }
            }
            file(ctx, name)
        } catch (e: Exception) {
            null
        }
    }
}
