/*
 * Fetches the administrators' notices with one blocking OkHttp call bounded by ten-second timeouts
 * and parses the JSON array with Gson. Any failure, such as a timeout, a bad status or unparsable
 * JSON, gives an empty list.
 */
package tv.calnoria.app

import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

class NotificationService {
    companion object {
        const val NOTICES_URL = "https://config.example/api/v1/notifications.php"
    }

    private val gson = Gson()

    private val client =
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()

    /** The administrators' notices, active or not; none when the service is unreachable. */
    fun load(): List<AdminNotice> = try {
        client.newCall(Request.Builder().url(NOTICES_URL).header("User-Agent", XtreamService.APP_USER_AGENT).build()).execute().use { r ->
            if (!r.isSuccessful) return emptyList()
            // A body holding JSON null parses to null, which also becomes an empty list.
            gson.fromJson(r.body!!.string(), Array<AdminNotice>::class.java)?.toList().orEmpty()
        }
    } catch (e: Exception) {
        emptyList()
    }
}
