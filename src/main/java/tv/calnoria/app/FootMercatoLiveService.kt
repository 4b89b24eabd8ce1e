package tv.calnoria.app

import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

class FootMercatoLiveService {
    private val client = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .build()

    private fun norm(v: String): String {
        val s = Normalizer.normalize(v.lowercase(Locale.ROOT), Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "")
        return s.replace(Regex("[^a-z0-9]+"), " ").trim()
    }

    fun finishedKeys(): Set<String> {
        // A failed fetch throws, so that the caller falls back to the finished sports it holds.
        return run {
            val html = client.newCall(Request.Builder().url("https://www.footmercato.net/live/").header("User-Agent", "Mozilla/5.0 CALNORIA-TV-ANDROID").build()).execute().use { r ->
                if (!r.isSuccessful) throw Exception("HTTP ${r.code}"); r.body?.string().orEmpty()
            }
            // Script and style blocks go first, so their contents never count as page text.
            val text = html
                .replace(Regex("<script[\\s\\S]*?</script>", RegexOption.IGNORE_CASE), " ")
                .replace(Regex("<style[\\s\\S]*?</style>", RegexOption.IGNORE_CASE), " ")
                .replace(Regex("<[^>]+>"), " ")
            val page = norm(text)
            val result = linkedSetOf<String>()
            // A marker key telling callers that the live page lists at least one finished match.
            if (page.contains(" termine ") || page.endsWith(" termine")) result.add("__FOOTMERCATO_HAS_FINISHED__")
            // Runs only after a successful fetch, so a failed request leaves the cached page
            // unchanged.
            LiveStatusCache.page = page
            result
        }
    }
}
