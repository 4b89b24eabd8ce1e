/*
 * Caches channel logos as files in app storage, keyed by a slug of each stream's name. file
 * answers from disk only. ensure returns the cached file, or downloads the stream icon over
 * HTTP(S) through a shared OkHttp client, staging it in a .tmp file before moving it into place.
 */
package tv.calnoria.app

import android.content.Context
import java.io.File
import java.text.Normalizer
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

object LocalLogoStore {
    private val client = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .build()

    private fun dir(context: Context) = File(context.filesDir, "channel-logos").apply { mkdirs() }

    /**
     * Strips accents and quality or region tokens, then slugs the rest: "TF1 HD" gives "tf1". A
     * name with nothing left, such as "HD", falls back to stream- plus the stream id.
     */
    private fun key(x: StreamItem): String {
        val raw = x.name.lowercase()
        val normalized = Normalizer.normalize(raw, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "")
        return normalized
            .replace(Regex("\\b(fr|be|ch|tn|hd|fhd|uhd|4k|hevc|h265|sd|vip)\\b"), " ")
            .replace(Regex("[^a-z0-9]+"), "-")
            .trim('-')
            .ifBlank { "stream-${x.stream_id}" }
    }

    private fun target(context: Context, x: StreamItem) = File(dir(context), "${key(x)}.img")

    fun file(context: Context, x: StreamItem): File? {
        val f = target(context, x)
        // Files of 64 bytes or less count as absent, so an empty or tiny download never passes as
        // a logo.
        return f.takeIf { it.exists() && it.length() > 64L }
    }

    fun ensure(context: Context, x: StreamItem): File? {
        file(context, x)?.let { return it }
        // Icons that are null or not absolute http or https URLs give null without any request.
        val url = x.stream_icon?.takeIf { it.startsWith("http://") || it.startsWith("https://") } ?: return null
        return try {
            client.newCall(Request.Builder().url(url).header("User-Agent", XtreamService.APP_USER_AGENT).build()).execute().use { r ->
                if (!r.isSuccessful) return null
                // Written to a .tmp sibling first, so a download cut short never stands as the logo.
                val tmp = File(target(context, x).path + ".tmp")
                r.body?.byteStream()?.use { input ->
                    tmp.outputStream().use { output -> input.copyTo(output) }
                    // Whether the move succeeded is judged by the file() call after this block,
                    // which also rejects bodies of 64 bytes or less.
                    tmp.renameTo(target(context, x))
                }
            }
            file(context, x)
        } catch (e: Exception) {
            // Network or file errors give null. An already cached logo was returned before any
            // request.
            null
        }
    }
}
