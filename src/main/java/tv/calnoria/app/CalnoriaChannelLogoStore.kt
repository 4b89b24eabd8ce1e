/*
 * Caches channel logos as image files in app storage, one file per normalized channel name. file
 * returns a cached copy only when it exceeds 64 bytes, and ensure tries the candidate URLs in
 * order, stopping at the first that leaves such a file and returning null if none does.
 */
package tv.calnoria.app

import android.content.Context
import java.io.File
import java.text.Normalizer
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

object CalnoriaChannelLogoStore {
    private val client = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    // Lowercases, strips diacritics and collapses non-alphanumerics into single dashes.
    private fun norm(v: String): String =
        Normalizer.normalize(v.lowercase(), Normalizer.Form.NFD)
            .replace("\\p{M}+".toRegex(), "")
            .replace("[^a-z0-9]+".toRegex(), "-")
            .trim('-')

    private fun dir(context: Context): File =
        File(context.filesDir, "calnoria-central-channel-logos-v6").also { it.mkdirs() }

    private fun target(context: Context, name: String): File =
        File(dir(context), (norm(name).ifBlank { "channel" }) + ".img")

    fun file(context: Context, name: String): File? {
        val f = target(context, name)
        return if (f.exists() && f.length() > 64) f else null
    }

    fun clear(context: Context) {
        runCatching { dir(context).listFiles()?.forEach { it.delete() } }
    }

    fun ensure(context: Context, name: String, category: String = ""): File? {
        file(context, name)?.let { return it }
        val dst = target(context, name)
        CalnoriaLogoRepository.channelCandidates(name, category).forEach { url ->
            try {
                // Network or I/O failures for one URL are swallowed so that the next candidate is
                // tried.
                client.newCall(Request.Builder().url(url).header("User-Agent", XtreamService.APP_USER_AGENT).build()).execute().use { res ->
                    if (!res.isSuccessful) return@forEach
                    val type = res.header("Content-Type") ?: ""
                    // SVG URLs are accepted whatever Content-Type the server sends.
                    if (type.startsWith("image/") || url.endsWith(".svg", true)) {
                        val bytes = res.body?.bytes()
                        // Bodies of 64 bytes or fewer are not written, which matches the size
                        // check in file.
                        if (bytes != null && bytes.size > 64) dst.writeBytes(bytes)
                    }
                }
                if (file(context, name) != null) return file(context, name)
            } catch (_: Exception) {
            }
        }
        return null
    }
}
