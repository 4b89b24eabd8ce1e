/*
 * Wraps an Xtream-style player API behind blocking OkHttp calls. login() tries the configured
 * servers in priority order and stores the working base URL and the credentials in mutable fields,
 * which every request and URL builder later reads, so it must run first. The catalogue calls
 * accept JSON arrays either bare or wrapped in an object. live() also records stream names by id,
 * which epg() later needs to match channels in an XML guide that is downloaded once and cached.
 * The detail calls map loosely keyed JSON to ContentInfo, and the remaining methods build playback
 * and timeshift URLs.
 */
package tv.calnoria.app

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import okhttp3.OkHttpClient
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.net.URLEncoder
import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Every public call blocks on the network, so callers must run it off the Android main thread.
 * Only the guide cache is guarded against concurrent use.
 */
class XtreamService {
    companion object { const val APP_USER_AGENT = "CALNORIA-TV-ANDROID" }
    private val gson = Gson()
    /**
     * The timeouts are 15 s to connect and 45 s per read. The interceptor replaces any User-Agent
     * already set, so every request sends the same value.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        // Ajoute l'agent utilisateur de l'application à chaque requête.
        .addInterceptor { chain -> chain.proceed(chain.request().newBuilder().header("User-Agent", APP_USER_AGENT).build()) }
        .build()
    /**
     * Set by login() to the server that answered. api(), catchupUrl() and playUrl() all build on
     * it.
     */
    var baseUrl = ""
    var user = ""
    var pass = ""
    /**
     * Stream id to display name, filled only by live(). Until live() has run, externalEpg() finds
     * no name and returns nothing. If an id appears twice, the later name wins.
     */
    private val streamNames = mutableMapOf<Int, String>()
    /**
     * Volatile so that the unlocked first check in loadExternalGuide() sees a map published by
     * another thread. It stays null after a failed download, so the next call tries again.
     */
    @Volatile private var externalGuide: Map<String, List<EpgItem>>? = null
    private val externalEpgUrl = "https://epgguide.net/epg/EPG_KEY_PLACEHOLDER.xml"


    /**
     * Form encoding is used for both query and path segments, so "a b&c" becomes "a+b%26c".
     */
    private fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")

    /**
     * With no action this is the bare account request that login() sends. extra is appended
     * verbatim, so it must start with "&". For example, api("get_short_epg", "&stream_id=7") ends
     * in "&action=get_short_epg&stream_id=7".
     */
    private fun api(action: String? = null, extra: String = ""): String =
        "${baseUrl.trimEnd(*charArrayOf())}/player_api.php?username=${enc(user)}&password=${enc(pass)}${action?.let { "&action=$it" } ?: ""}$extra"

    /**
     * reified T keeps the full generic type, such as List<Category>, for Gson. A non-2xx status or
     * a missing body throws. The body is parsed as a stream without first being buffered into a
     * String.
     */
    private inline fun <reified T> get(url: String): T = client.newCall(Request.Builder().url(url).build())
        .execute().use { r ->
            if (!r.isSuccessful) throw Exception("HTTP ${r.code}")
            val body = r.body ?: throw Exception("Réponse vide")
            body.charStream().use { reader ->
                JsonReader(reader).use { json ->
                    return gson.fromJson(json, object : TypeToken<T>() {}.type)
                }
            }
        }

    /**
     * The credentials are stored before the loop so each api() call uses them. The status check
     * ignores case, so "active" also passes. Any other status, or any exception, moves on to the
     * next server. When all servers fail, null is returned and baseUrl is left on the last server
     * tried.
     */
    fun login(c: RemoteConfig, u: String, p: String): UserInfo? {
        user = u; pass = p
        for (server in c.servers.sortedBy { it.priority }) {
            try {
                baseUrl = server.url
                val env = get<AuthEnvelope>(api())
                if (env.user_info?.status?.equals("Active", true) == true) return env.user_info
            } catch (_: Exception) {
                // On passe au serveur suivant.
            }
        }
        return null
    }

    /**
     * kind "live" makes playUrl() choose the /live/ path. Each name is recorded for the external
     * guide lookup.
     */
    fun live(): List<StreamItem> = get<List<StreamItem>>(api("get_live_streams")).onEach {
        it.kind = "live"
        streamNames[it.stream_id] = it.name
    }

    /**
     * Accepts either a bare array or an object in which one of wrapperKeys holds the array. The
     * first qualifying key in document order wins, and every other member is skipped. For example,
     * in {"data":{},"items":[...]}, "data" is skipped because it is not an array, and "items" is
     * used. A missing body or any other top-level value gives an empty list instead of an error.
     */
    private inline fun <reified T> getListFlexible(url: String, vararg wrapperKeys: String): List<T> =
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw Exception("HTTP ${response.code}")
            val body = response.body ?: return emptyList()
            body.charStream().use { stream ->
                JsonReader(stream).use { json ->
                    val type = object : TypeToken<List<T>>() {}.type
                    when (json.peek()) {
                        JsonToken.BEGIN_ARRAY -> gson.fromJson<List<T>>(json, type) ?: emptyList()
                        JsonToken.BEGIN_OBJECT -> {
                            var result: List<T>? = null
                            json.beginObject()
                            while (json.hasNext()) {
                                val key = json.nextName()
                                // The result == null check keeps the first match, so a later
                                // wrapper key cannot overwrite it.
                                if (result == null && key in wrapperKeys && json.peek() == JsonToken.BEGIN_ARRAY)
                                    result = gson.fromJson(json, type)
                                else json.skipValue()
                            }
                            json.endObject()
                            result ?: emptyList()
                        }
                        else -> { json.skipValue(); emptyList() }
                    }
                }
            }
        }

    /**
     * kind "movie" routes playUrl() to /movie/ with the container extension.
     */
    fun vod(): List<StreamItem> =
        getListFlexible<StreamItem>(api("get_vod_streams"), "vod_streams", "streams", "data", "items").onEach { it.kind = "movie" }

    fun series(): List<StreamItem> =
        getListFlexible<StreamItem>(api("get_series"), "series", "series_list", "data", "items").onEach { it.kind = "series" }

    /**
     * Uses strict get(), so a wrapped response fails to parse and throws. The series and VOD
     * category calls below use the flexible reader instead.
     */
    fun liveCats(): List<Category> = get(api("get_live_categories"))


    /**
     * Guide text may arrive Base64-encoded. The decoded form is kept only if it has at least one
     * letter or digit and no U+FFFD, which invalid UTF-8 produces. Otherwise, or if decoding
     * throws, the input is returned unchanged. For example, "SGVsbG8=" becomes "Hello".
     */
    private fun decodeEpgText(value: String?): String? {
        if (value.isNullOrBlank()) return value
        return try {
            val decoded = String(Base64.decode(value, Base64.DEFAULT), Charsets.UTF_8)
            if (decoded.any { it.isLetterOrDigit() } && decoded.count { it == '\uFFFD' } == 0) decoded else value
        } catch (_: Exception) {
            value
        }
    }

    /**
     * NFD splits accented letters into base letters and combining marks after lowercasing. Guide
     * display names and stream names both pass through here, so their keys can be compared
     * directly.
     */
    private fun norm(value: String): String = Normalizer.normalize(value.lowercase(), Normalizer.Form.NFD)
        .replace(Regex(""), "")
        .replace(Regex(""), " ")
        .replace(Regex(""), " ")
        .replace(Regex(""), " ")
        .trim()

    /**
     * Double-checked locking ensures only one thread downloads and parses the guide. The others
     * wait and then reuse the cached map. An HTTP error throws and leaves the cache empty.
     */
    private fun loadExternalGuide(): Map<String, List<EpgItem>> {
        externalGuide?.let { return it }
        synchronized(this) {
            externalGuide?.let { return it }
            // Normalised display name to channel id. A channel with several display names gets
            // several keys. A name shared by two channels keeps the later id.
            val channels = mutableMapOf<String, String>()
            val programs = mutableMapOf<String, MutableList<EpgItem>>()
            client.newCall(Request.Builder().url(externalEpgUrl).header("User-Agent", APP_USER_AGENT).build())
                .execute().use { response ->
                    if (!response.isSuccessful) throw Exception(response.code.toString())
                    val parser = XmlPullParserFactory.newInstance().newPullParser()
                    // A null encoding lets the parser take it from the XML declaration. A null
                    // body throws here, and externalEpg() catches that.
                    parser.setInput(response.body!!.byteStream(), null)
                    var channelId = ""
                    var currentChannel = ""
                    var currentTitle: String? = null
                    var currentDescription: String? = null
                    var currentStart = ""
                    var currentStop = ""
                    // Display names are taken only between a channel's start and end tags.
                    var insideChannel = false
                    var event = parser.eventType
                    while (event != XmlPullParser.END_DOCUMENT) {
                        when {
                            event == XmlPullParser.START_TAG && parser.name == "channel" -> {
                                insideChannel = true
                                channelId = parser.getAttributeValue(null, "").orEmpty()
                            }
                            event == XmlPullParser.START_TAG && insideChannel && parser.name == "display-name" -> {
                                // nextText() leaves the parser on the element's end tag, so the
                                // next() at the loop bottom moves past it.
                                val name = parser.nextText()
                                if (name.isNotBlank()) channels[norm(name)] = channelId
                            }
                            // Title and description are reset so a programme lacking them does not
                            // inherit the previous programme's values.
                            event == XmlPullParser.START_TAG && parser.name == "programme" -> {
                                currentChannel = parser.getAttributeValue(null, "channel").orEmpty()
                                currentStart = parser.getAttributeValue(null, "start").orEmpty()
                                currentStop = parser.getAttributeValue(null, "stop").orEmpty()
                                currentTitle = null
                                currentDescription = null
                                insideChannel = false
                            }
                            // currentChannel is non-blank only while a programme is open, so
                            // titles elsewhere in the document are ignored.
                            event == XmlPullParser.START_TAG && currentChannel.isNotBlank() && parser.name == "title" -> currentTitle = parser.nextText()
                            event == XmlPullParser.START_TAG && currentChannel.isNotBlank() && parser.name == "desc" -> currentDescription = parser.nextText()
                            event == XmlPullParser.END_TAG && parser.name == "channel" -> insideChannel = false
                            // Programmes without a channel attribute are dropped. Clearing
                            // currentChannel closes the programme for the title and desc branches.
                            event == XmlPullParser.END_TAG && parser.name == "programme" && currentChannel.isNotBlank() -> {
                                programs.getOrPut(currentChannel) { mutableListOf() }
                                    .add(EpgItem(title = currentTitle, description = currentDescription, start_timestamp = currentStart, stop_timestamp = currentStop))
                                currentChannel = ""
                            }
                        }
                        event = parser.next()
                    }
                }
            // Joins names to programmes through the channel id and keeps only names whose channel
            // has at least one programme. The result is cached before it is returned.
            return channels.mapNotNull { (name, channelId) -> programs[channelId]?.let { name to it } }.toMap().also {
                externalGuide = it
                return it
            }
        }
    }

    /**
     * Plain numbers below 10_000_000_000 are treated as seconds, so 1700000000 becomes
     * 1700000000000, and larger numbers are taken as milliseconds. Other text goes to the date
     * parser, and any failure gives null.
     */
    private fun xmlMillis(value: String?): Long? {
        if (value.isNullOrBlank()) return null
        value.toLongOrNull()?.let { return if (it < 10_000_000_000L) it * 1000 else it }
        return try {
            java.text.SimpleDateFormat("", Locale.US).parse(value)?.time
        } catch (_: Exception) { null }
    }

    /**
     * Returns nothing if the id was never seen by live(). Two specific name spellings are
     * rewritten before lookup.
     */
    private fun externalEpg(streamId: Int): List<EpgItem> {
        val rawName = streamNames[streamId] ?: return emptyList()
        val target = norm(rawName)
            .replace("canal plus 360", "canal 360")
            .replace("canal plus sport", "canal sport")
        // A failed guide download gives an empty list, so epg() can still return the server
        // entries.
        val guide = try { loadExternalGuide() } catch (_: Exception) { return emptyList() }
        // An exact key is tried first. Otherwise, keys longer than two characters that equal,
        // contain or are contained in the target compete, and the longest wins. For "sport 1 hd",
        // the keys "sport" and "sport 1" both match and "sport 1" is chosen.
        val matched = guide[target] ?: guide.entries
            .filter { (key, _) -> key.length > 2 && (target == key || target.contains(key) || key.contains(target)) }
            .maxByOrNull { it.key.length }?.value ?: return emptyList()
        // Keeps programmes that end after five minutes ago, and keeps those with unreadable stop
        // times. Entries are sorted by start, with unreadable starts last, and capped at 48.
        val now = System.currentTimeMillis()
        return matched
            .filter { (xmlMillis(it.stop_timestamp) ?: Long.MAX_VALUE) > now - 5 * 60 * 1000 }
            .sortedBy { xmlMillis(it.start_timestamp) ?: Long.MAX_VALUE }
            .take(48)
    }

    /**
     * Server listings are capped at 8, decoded, and dropped if untitled, and a server failure
     * yields an empty list. distinctBy keeps the first of each start|title pair, so server entries
     * win over identical external ones. The merged list is sorted by start and capped at 16.
     */
    fun epg(streamId: Int): List<EpgItem> {
        val serverEpg = try {
            get<EpgEnvelope>(api("get_short_epg", "&stream_id=$streamId&limit=8"))
                .epg_listings
                .map {
                    it.copy(
                        title = decodeEpgText(it.title),
                        description = decodeEpgText(it.description)
                    )
                }
                .filter { !it.title.isNullOrBlank() }
        } catch (_: Exception) {
            emptyList()
        }
        return (serverEpg + externalEpg(streamId))
            .distinctBy { "${it.start_timestamp.orEmpty()}|${it.title.orEmpty()}" }
            .sortedBy { xmlMillis(it.start_timestamp) ?: Long.MAX_VALUE }
            .take(16)
    }
    fun seriesCats(): List<Category> = getListFlexible<Category>(api("get_series_categories"), "categories", "data", "items")
    fun vodCats(): List<Category> = getListFlexible<Category>(api("get_vod_categories"), "categories", "data", "items")

    /**
     * Returns the first key whose value is a non-blank string other than "null". Numbers come back
     * as text. Objects and arrays make asString throw, which runCatching turns into a skip. For
     * example, {"name":"","title":"X"} gives "X".
     */
    private fun JsonObject?.text(vararg names: String): String? =
        names.firstNotNullOfOrNull { name ->
            runCatching {
                val e = this?.get(name) ?: return@runCatching null
                if (e.isJsonNull) null else e.asString.takeIf { it.isNotBlank() && it != "null" }
            }.getOrNull()
        }

    /**
     * backdrop_path may be an array, whose blank or non-string items are skipped, or a single
     * string. An empty result becomes null.
     */
    private fun JsonObject?.toContentInfo(): ContentInfo? {
        val o = this ?: return null
        val backdrops = mutableListOf<String>()
        runCatching {
            val element = o.get("backdrop_path") ?: return@runCatching
            if (element.isJsonNull) return@runCatching
            if (element.isJsonArray) {
                element.asJsonArray.forEach { runCatching { it.asString }.getOrNull()?.takeIf { value -> value.isNotBlank() }?.let(backdrops::add) }
            } else {
                o.text("backdrop_path")?.let(backdrops::add)
            }
        }
        return ContentInfo(
            name = o.text("name", "title"),
            movie_image = o.text("movie_image", "cover", "poster_path"),
            cover_big = o.text("cover_big", "cover", "poster_path"),
            backdrop_path = backdrops.takeIf { it.isNotEmpty() },
            plot = o.text("plot", "description", "overview"),
            cast = o.text("cast", "actors"),
            director = o.text("director"),
            genre = o.text("genre"),
            releaseDate = o.text("releaseDate", "release_date", "first_air_date"),
            releasedate = o.text("releasedate"),
            duration = o.text("duration", "runtime"),
            duration_secs = o.text("duration_secs")?.toIntOrNull(),
            rating = o.text("rating", ""),
            youtube_trailer = o.text("youtube_trailer", "trailer"),
            episode_run_time = o.text("", ""),
            runtime = o.text("", "")
        )
    }

    /**
     * A body that is not a JSON object makes asJsonObject throw. The details come from "info" when
     * present and from the root otherwise. A movie_data block that fails to map becomes null and
     * does not fail the call.
     */
    fun movieInfo(vodId: Int): MovieInfo {
        val root = client.newCall(Request.Builder().url(api("get_vod_info", "&vod_id=$vodId")).build()).execute().use { r ->
            if (!r.isSuccessful) throw Exception("HTTP ${r.code}")
            val text = r.body?.string().orEmpty()
            com.google.gson.JsonParser.parseString(text).asJsonObject
        }
        val info = root.getAsJsonObject("info") ?: root
        val movieData = root.getAsJsonObject("movie_data")?.let { runCatching { gson.fromJson(it, StreamItem::class.java) }.getOrNull() }
        return MovieInfo(info.toContentInfo(), movieData)
    }

    /**
     * A blank body is rejected before parsing. Episodes come either as an object keyed by season,
     * where each value is an array or an object holding an "episodes" array, or as a flat array
     * grouped by its season field, which defaults to "1".
     */
    fun seriesInfo(seriesId: Int): SeriesInfo {
        val root = client.newCall(Request.Builder().url(api("get_series_info", "&series_id=$seriesId")).build()).execute().use { r ->
            if (!r.isSuccessful) throw Exception("HTTP ${r.code}")
            val text = r.body?.string().orEmpty()
            if (text.isBlank()) throw Exception("Réponse série vide")
            com.google.gson.JsonParser.parseString(text).asJsonObject
        }
        val info = root.getAsJsonObject("info") ?: root
        val episodes = mutableMapOf<String, List<Episode>>()
        val episodeRoot = root.get("episodes")
        if (episodeRoot != null && episodeRoot.isJsonObject) {
            episodeRoot.asJsonObject.entrySet().forEach { (season, values) ->
                val array = when {
                    values.isJsonArray -> values.asJsonArray
                    values.isJsonObject -> values.asJsonObject.get("episodes")?.takeIf { it.isJsonArray }?.asJsonArray ?: return@forEach
                    else -> return@forEach
                }
                val seasonEpisodes = mutableListOf<Episode>()
                array.forEachIndexed { index, value ->
                    if (!value.isJsonObject) return@forEachIndexed
                    val o = value.asJsonObject
                    // Entries without a usable id are skipped. The fallback title "Épisode n" uses
                    // the 1-based position in this season's array.
                    val id = o.text("", "stream_id", "episode_id") ?: return@forEachIndexed
                    seasonEpisodes += Episode(id, o.text("title", "name") ?: "Épisode ${index + 1}", o.text("container_extension", "extension").orEmpty())
                }
                // Seasons with no usable episodes are left out of the map.
                if (seasonEpisodes.isNotEmpty()) episodes[season] = seasonEpisodes
            }
        } else if (episodeRoot != null && episodeRoot.isJsonArray) {
            val grouped = mutableMapOf<String, MutableList<Episode>>()
            // Here the fallback title number is the position in the whole flat array, not within
            // the season.
            episodeRoot.asJsonArray.forEachIndexed { index, value ->
                if (!value.isJsonObject) return@forEachIndexed
                val o = value.asJsonObject
                val id = o.text("", "stream_id", "episode_id") ?: return@forEachIndexed
                val season = o.text("season", "season_number") ?: "1"
                grouped.getOrPut(season) { mutableListOf() } += Episode(id, o.text("title", "name") ?: "Épisode ${index + 1}", o.text("container_extension", "extension").orEmpty())
            }
            grouped.forEach { (season, list) -> episodes[season] = list }
        }
        return SeriesInfo(info.toContentInfo(), episodes)
    }

    /**
     * Uses strict get(), so failures reach the caller, unlike in epg().
     */
    fun catchupListingsInternal(streamId: Int): List<EpgItem> = get<EpgEnvelope>(api("get_simple_data_table", "&stream_id=$streamId")).epg_listings
    /**
     * The start is formatted in the device's default time zone at minute precision, so seconds are
     * dropped. A duration of 0 or less becomes 1 minute.
     */
    fun catchupUrl(streamId: Int, startSeconds: Long, durationMinutes: Int): String {
        val tf = java.text.SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(java.util.Date(startSeconds * 1000))
        return "${baseUrl.trimEnd(*charArrayOf())}/timeshift/${enc(user)}/${enc(pass)}/${durationMinutes.coerceAtLeast(1)}/$tf/$streamId"
    }

    /**
     * kind, as set by the list calls, selects the path. Movies and series episodes append their
     * container extension. Every other kind gets the /live/ path, which has no extension.
     */
    fun playUrl(x: StreamItem): String = when (x.kind) {
        "movie" -> "${baseUrl.trimEnd(*charArrayOf())}/movie/${enc(user)}/${enc(pass)}/${x.stream_id}.${x.container_extension ?: ""}"
        "series_episode" -> "${baseUrl.trimEnd(*charArrayOf())}/series/${enc(user)}/${enc(pass)}/${x.stream_id}.${x.container_extension ?: ""}"
        else -> "${baseUrl.trimEnd(*charArrayOf())}/live/${enc(user)}/${enc(pass)}/${x.stream_id}"
    }
}
