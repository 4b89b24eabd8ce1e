/*
 * Polls a remote JSON endpoint for the current promotion of a given platform and slides a card
 * into the bottom-end corner, showing each new promotion once. fetchPromo makes a single HTTP GET
 * and returns a Promo only for an active 200 response. The composable's LaunchedEffect loop calls
 * it on the IO dispatcher and compares its id with the last seen id stored in per-platform
 * SharedPreferences. For a new promotion, the loop loads the logo and then sets the promo, visible
 * and logoBitmap state. The AnimatedVisibility block renders from that state.
 */
package tv.calnoria.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject

private const val PROMO_URL = "https://promo.example/api/v1/promo.php"

/**
 * Returns null for a non-200 response or when "active" is missing or false. Network and JSON
 * errors are thrown, so callers must catch them. The finally block disconnects on every path,
 * including the early returns.
 */
private fun fetchPromo(platform: String): Promo? {
    val url = URL("$PROMO_URL?platform=${URLEncoder.encode(platform, "UTF-8")}")
    val conn = url.openConnection() as HttpURLConnection
    conn.connectTimeout = 4500
    conn.readTimeout = 4500
    conn.setRequestProperty("Accept", "application/json")
    return try {
        if (conn.responseCode != 200) return null
        val body = conn.inputStream.bufferedReader().use { it.readText() }
        val root = JSONObject(body)
        if (!root.optBoolean("active", false)) return null
        // Fields missing from the JSON become 0 or an empty string. The duration defaults to 3000
        // ms and is clamped to 1000..15000, so 60000 becomes 15000 and 200 becomes 1000.
        Promo(
            id = root.optLong("id"),
            title = root.optString("title"),
            message = root.optString("message"),
            logo = root.optString("logo"),
            eventTime = root.optString("event_time"),
            duration = root.optLong("duration_ms", 3000L).coerceIn(1000L, 15000L),
        )
    } finally {
        conn.disconnect()
    }
}

@Composable
fun CalnoriaPromoOverlay(platform: String) {
    val context = LocalContext.current
    // The platform is part of the file name, so each platform keeps its own seen id.
    val prefs = remember(context, platform) {
        context.getSharedPreferences("calnoria_promo_$platform", Context.MODE_PRIVATE)
    }
    // These state holders are written by the polling loop and read by the UI. Each write triggers
    // a recomposition.
    var promo by remember { mutableStateOf<Promo?>(null) }
    var visible by remember { mutableStateOf(false) }
    var logoBitmap by remember { mutableStateOf<Bitmap?>(null) }

    // Polls for promos and shows each new id once; the last shown id is kept in prefs.
    LaunchedEffect(platform) {
        // The loop restarts when platform changes and ends only when the effect is cancelled,
        // which takes effect at a suspension point such as delay.
        while (true) {
            // Any exception from fetchPromo becomes null, so a failed poll simply waits for the
            // next cycle.
            val latest = withContext(Dispatchers.IO) { runCatching { fetchPromo(platform) }.getOrNull() }
            // Only a strictly larger id counts as new. Because the default is 0, an id of 0 or
            // below is never shown. The id is saved before display, so a promotion interrupted
            // mid-display is not shown again.
            if (latest != null && latest.id > prefs.getLong("seen", 0L)) {
                prefs.edit().putLong("seen", latest.id).apply()
                // The logo is fetched before the card appears, so the card never pops in without
                // its image. A failed fetch or undecodable data leaves the bitmap null, and the
                // Image is then skipped.
                logoBitmap = withContext(Dispatchers.IO) {
                    runCatching {
                        val logoUrl = latest.logo
                        // Logos are only loaded from the promo host.
                        if (!logoUrl.startsWith("https://promo.example/")) return@runCatching null
                        val c = URL(logoUrl).openConnection() as HttpURLConnection
                        c.connectTimeout = 4000
                        c.readTimeout = 4000
                        try {
                            c.inputStream.use { BitmapFactory.decodeStream(it) }
                        } finally {
                            c.disconnect()
                        }
                    }.getOrNull()
                }
                promo = latest
                // The card stays visible for the promotion's duration. The 450 ms wait then covers
                // the 400 ms exit slide before the content is cleared, so the card does not go
                // empty while sliding out.
                visible = true
                delay(latest.duration)
                visible = false
                delay(450)
                promo = null
                logoBitmap = null
            }
            // This wait also follows a displayed promotion, so a full cycle after a display lasts
            // duration + 450 + 5000 ms.
            delay(5000)
        }
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomEnd) {
        // The slide offsets equal the full card width, so the card enters from and leaves past the
        // right edge.
        AnimatedVisibility(
            visible = visible && promo != null,
            enter = slideInHorizontally(tween(450)) { it },
            exit = slideOutHorizontally(tween(400)) { it },
        ) {
            promo?.let { p ->
                Row(
                    modifier = Modifier
                        .padding(end = 20.dp, bottom = 72.dp)
                        .widthIn(max = 440.dp)
                        .background(Color(0xF21A293F), RoundedCornerShape(18.dp))
                        .padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    logoBitmap?.let { bmp ->
                        Image(
                            bitmap = bmp.asImageBitmap(),
                            contentDescription = null,
                            modifier = Modifier
                                .size(66.dp)
                                .background(Color.White, RoundedCornerShape(12.dp))
                                .padding(5.dp),
                            contentScale = ContentScale.Fit,
                        )
                    }
                    Spacer(Modifier.width(12.dp))
                    // The weight gives the text column whatever row width is left after the logo
                    // and spacer.
                    Column(Modifier.weight(1f)) {
                        Text(
                            if (p.eventTime.isBlank()) "STREAM PLUS · INFO" else p.eventTime,
                            color = Color(0xFF7FB8FF), fontSize = 11.sp, fontWeight = FontWeight.Bold,
                        )
                        Text(
                            p.title, color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.Bold,
                            maxLines = 2, overflow = TextOverflow.Ellipsis,
                        )
                        // A blank message is omitted entirely.
                        if (p.message.isNotBlank()) {
                            Text(
                                p.message, color = Color(0xFFD2DCE9), fontSize = 13.sp,
                                maxLines = 2, overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
            }
        }
    }
}
