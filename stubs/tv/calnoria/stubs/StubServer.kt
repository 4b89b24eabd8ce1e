// Stand-in for the servers the app talks to, answering from the data files in stubs/data:
// - the Xtream-style panel (player_api.php and the /live/, /movie/, /series/, /timeshift/ streams),
//   on http://127.0.0.1:<free port>, from catalog.json;
// - the app's fixed https hosts (config, update and notices at config.example, promo.example,
//   media.example, www.footmercato.net, epgguide.net, flagcdn.com) on 127.0.0.1:443, from www/<host>/.
// The JVM reaches those hosts here through jdk.net.hosts.file and trusts the keytool certificate
// through javax.net.ssl.trustStore (both set by the build).
package tv.calnoria.stubs

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyStore
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StubServer {
    private val data = File("stubs/data")
    private val gson = Gson()

    /** The panel's base url, to put in a RemoteConfig. */
    lateinit var panelUrl: String
        private set

    /** Which data file the update endpoint answers from. */
    @Volatile var updateFile = "update.json"

    /** "host/path" answers that break off one byte before their end, as a dropped connection. */
    @Volatile var dropped = emptySet<String>()

    /** Every request seen: "host/path?query | user agent". */
    val requests = CopyOnWriteArrayList<String>()

    /** Installs the keystore stand-in and starts both servers, once per JVM. */
    @Synchronized
    fun start() {
        FakeAndroidKeyStore.install()
        if (::panelUrl.isInitialized) return
        val panel = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        panel.createContext("/") { ex -> serve(ex) { panel(ex) } }
        panel.start()
        panelUrl = "http://127.0.0.1:${panel.address.port}"
        val password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray()
        val ks = KeyStore.getInstance("PKCS12").apply { FileInputStream(System.getProperty("javax.net.ssl.trustStore")).use { load(it, password) } }
        val kmf = KeyManagerFactory.getInstance("SunX509").apply { init(ks, password) }
        val tls = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        val hosts = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        hosts.httpsConfigurator = HttpsConfigurator(tls)
        hosts.createContext("/") { ex -> serve(ex) { fixedHost(ex) } }
        hosts.start()
    }

    private class Answer(val code: Int, val body: ByteArray, val type: String)

    private fun json(value: Any) = Answer(200, gson.toJson(value).toByteArray(), "application/json")
    private fun status(code: Int) = Answer(code, "$code".toByteArray(), "text/plain")

    private fun serve(ex: HttpExchange, handler: () -> Answer) {
        val cut = "${ex.requestHeaders.getFirst("Host")}${ex.requestURI.path}" in dropped
        requests += "${ex.requestHeaders.getFirst("Host")}${ex.requestURI} | ${ex.requestHeaders.getFirst("User-Agent")}"
        val a = try { handler() } catch (e: Exception) { Answer(500, e.toString().toByteArray(), "text/plain") }
        ex.responseHeaders.add("Content-Type", a.type)
        ex.sendResponseHeaders(a.code, a.body.size.toLong())
        // Closing a stream that is short of its length throws, and the server then drops the connection.
        ex.responseBody.use { it.write(a.body, 0, if (cut) a.body.size - 1 else a.body.size) }
    }

    private fun query(ex: HttpExchange): Map<String, String> = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun catalog(): JsonObject = JsonParser.parseString(File(data, "catalog.json").readText()).asJsonObject

    private fun user(c: JsonObject, u: String?, p: String?): JsonObject? =
        c.getAsJsonArray("users").map { it.asJsonObject }.firstOrNull { it["username"].asString == u && it["password"].asString == p }

    // "{+120}" in a name is the time 120 minutes from now, as HH:mm.
    private fun render(name: String) = Regex("\\{([+-]\\d+)}").replace(name) {
        SimpleDateFormat("HH:mm", Locale.FRANCE).format(Date(System.currentTimeMillis() + it.groupValues[1].toLong() * 60_000))
    }

    private fun list(c: JsonObject, key: String, categoryId: String?): JsonArray = JsonArray().apply {
        c.getAsJsonArray(key).map { it.asJsonObject.deepCopy() }
            .filter { categoryId == null || it["category_id"]?.asString == categoryId }
            .forEach { o -> o["name"]?.let { o.addProperty("name", render(it.asString)) }; add(o) }
    }

    /** A channel's programmes laid end to end from yesterday midnight, repeated, as epoch seconds. */
    private fun schedule(c: JsonObject, streamId: String): List<Triple<JsonObject, Long, Long>> {
        val shows = c.getAsJsonObject("epg")[streamId]?.asJsonArray?.map { it.asJsonObject } ?: return emptyList()
        val day = 86_400L
        val now = System.currentTimeMillis() / 1000
        var t = (now / day - 1) * day
        val out = mutableListOf<Triple<JsonObject, Long, Long>>()
        // The guide is invented from the catalog's list for each channel, not taken from a real
        // broadcaster. Programmes run back to back from midnight UTC of the day before and repeat
        // until about twelve hours past now, so shows of 60 and 30 minutes start at 00:00, 01:00,
        // 01:30, 02:30 and so on.
        while (t < now + day / 2) for (s in shows) {
            val end = t + s["minutes"].asLong * 60
            out += Triple(s, t, end)
            t = end
        }
        return out
    }

    private fun panel(ex: HttpExchange): Answer {
        val c = catalog()
        val path = ex.requestURI.path
        val q = query(ex)
        if (path == "/player_api.php") {
            val user = user(c, q["username"], q["password"])
            val action = q["action"] ?: return json(mapOf("user_info" to (user?.deepCopy()?.apply { remove("password"); addProperty("auth", 1) } ?: mapOf("auth" to 0))))
            if (user == null) return status(401)
            val now = System.currentTimeMillis() / 1000
            return when (action) {
                "get_live_streams" -> json(list(c, "live", q["category_id"]))
                "get_vod_streams" -> json(list(c, "vod", q["category_id"]))
                "get_series" -> json(list(c, "series", q["category_id"]))
                "get_live_categories", "get_vod_categories", "get_series_categories" ->
                    json(c.getAsJsonArray(action.removePrefix("get_")))
                "get_vod_info" -> {
                    val id = q["vod_id"] ?: return status(400)
                    val info = c.getAsJsonObject("vod_info")[id] ?: return status(404)
                    val stream = c.getAsJsonArray("vod").map { it.asJsonObject }.first { it["stream_id"].asString == id }
                    json(mapOf("info" to info, "movie_data" to stream))
                }
                "get_series_info" -> json(c.getAsJsonObject("series_info")[q["series_id"] ?: ""] ?: return status(404))
                "get_short_epg" -> json(mapOf("epg_listings" to schedule(c, q["stream_id"].orEmpty()).filter { it.third > now }
                    .take(q["limit"]?.toIntOrNull() ?: 4).map { (s, start, end) ->
                        mapOf("title" to b64(s["title"].asString), "description" to b64(s["description"].asString), "start_timestamp" to "$start", "stop_timestamp" to "$end")
                    }))
                "get_simple_data_table" -> {
                    val channel = c.getAsJsonArray("live").map { it.asJsonObject }.firstOrNull { it["stream_id"].asString == q["stream_id"] }
                    val days = channel?.get("tv_archive_duration")?.asLong ?: 0
                    json(mapOf("epg_listings" to schedule(c, q["stream_id"].orEmpty()).filter { it.third <= now && it.second >= now - days * 86_400 }
                        .map { (s, start, end) -> mapOf("title" to s["title"].asString, "description" to s["description"].asString, "start_timestamp" to "$start", "stop_timestamp" to "$end") }))
                }
                else -> status(400)
            }
        }
        // /live/u/p/id, /movie/u/p/id.ext, /series/u/p/id.ext, /timeshift/u/p/minutes/start/id
        val parts = path.trim('/').split('/')
        if (parts.size < 4 || user(c, URLDecoder.decode(parts[1], "UTF-8"), URLDecoder.decode(parts[2], "UTF-8")) == null) return status(401)
        val id = parts.last().substringBefore('.')
        val known = when (parts[0]) {
            "live", "timeshift" -> c.getAsJsonArray("live").map { it.asJsonObject }.firstOrNull { it["stream_id"].asString == id }
            "movie" -> c.getAsJsonArray("vod").map { it.asJsonObject }.firstOrNull { it["stream_id"].asString == id }
            "series" -> c.getAsJsonObject("series_info").entrySet().flatMap { it.value.asJsonObject["episodes"].asJsonObject.entrySet() }
                .flatMap { it.value.asJsonArray }.map { it.asJsonObject }.firstOrNull { it["stream_id"].asString == id }
            else -> null
        } ?: return status(404)
        if (known["media"]?.asString == "broken") return Answer(200, "flux indisponible ".repeat(400).toByteArray(), "video/mp2t")
        // Every stream that is found gets the same ten seconds of silent 8 kHz WAV, whether it is
        // live, a film, an episode or timeshift, and whatever extension, start or duration the url
        // asks for. A real stream server would send the programme itself. An entry marked broken
        // instead gets repeated text labelled as MPEG-TS.
        return Answer(200, wav(10), "audio/wav")
    }

    private fun b64(text: String) = Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP)

    /** Seconds of 8 kHz mono 16-bit silence. */
    private fun wav(seconds: Int): ByteArray {
        val size = 16000 * seconds
        return ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + size).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(size).array()
    }

    private fun fixedHost(ex: HttpExchange): Answer {
        val host = ex.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val path = ex.requestURI.path
        when ("$host$path") {
            "config.example/api/v1/config.php" ->
                return Answer(200, File(data, "config.json").readText().replace("{panel}", panelUrl).toByteArray(), "application/json")
            "config.example/api/v1/android_update.php" -> {
                val info = JsonParser.parseString(File(data, updateFile).readText()).asJsonObject
                val file = File(data, "www/config.example" + java.net.URI(info["downloadUrl"].asString).path)
                val sha = if (file.exists()) MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) } else ""
                return Answer(200, gson.toJson(info).replace("{sha256}", sha).toByteArray(), "application/json")
            }
        }
        val file = File(data, "www/$host" + (if (path.endsWith("/")) "${path}index.html" else path))
        if (!file.isFile || !file.canonicalPath.startsWith(File(data, "www").canonicalPath)) return status(404)
        val type = when (file.extension) {
            "png" -> "image/png"; "json", "php" -> "application/json"; "xml" -> "application/xml"
            "apk" -> "application/vnd.android.package-archive"; else -> "text/html"
        }
        return Answer(200, file.readBytes(), type)
    }
}
