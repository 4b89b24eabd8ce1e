package tv.calnoria.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
private fun HeroFrame(dc: DeviceClass, image: String? = null, content: @Composable BoxScope.() -> Unit) {
    Box(
        Modifier
            .fillMaxWidth()
            .height(if (dc == DeviceClass.PHONE) 210.dp else 280.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(Brush.horizontalGradient(listOf(Color(0xFF2A0A10), Color(0xFF101828)))),
    ) {
        if (!image.isNullOrBlank()) AsyncImage(image, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop, alpha = 0.35f)
        Box(Modifier.fillMaxSize().padding(24.dp), content = content)
    }
}

@Composable
private fun HeroTag(text: String) {
    Text(text, Modifier.background(Red, RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 3.dp), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

/** A team's logo: a bundled one, else the one TeamBadgeFetch keeps; the initial while none. */
@Composable
private fun TeamBadge(name: String) {
    val ctx = LocalContext.current
    val logo by produceState<Any?>(null, name) {
        value = OfflineCalnoriaLogos.team(ctx, name)
            ?: withContext(Dispatchers.IO) { TeamBadgeFetch(CountryFlagResolver.url(name), name, ctx)() }
    }
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.size(72.dp).clip(CircleShape).background(Color.White), contentAlignment = Alignment.Center) {
            val model = logo
            if (model != null) AsyncImage(model, name, Modifier.size(56.dp), contentScale = ContentScale.Fit)
            else Text(name.take(1).uppercase(), color = Color.Black, fontSize = 28.sp, fontWeight = FontWeight.Black)
        }
        Text(name, Modifier.padding(top = 6.dp), color = Color.White, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun HeroSport(e: SportEvent, onPlay: (StreamItem) -> Unit, dc: DeviceClass) = HeroFrame(dc) {
    Column(Modifier.align(Alignment.CenterStart)) {
        HeroTag("SPORT • " + SimpleDateFormat("HH:mm", Locale.FRANCE).format(e.whenAt))
        Row(Modifier.padding(vertical = 12.dp), Arrangement.spacedBy(18.dp), Alignment.CenterVertically) {
            TeamBadge(e.left)
            Text("VS", color = Red, fontSize = 24.sp, fontWeight = FontWeight.Black)
            TeamBadge(e.right)
        }
        RedButton("▶ REGARDER") { onPlay(e.item) }
    }
}

@Composable
fun HeroTv(e: HomeEpgEvent, onPlay: (StreamItem) -> Unit, dc: DeviceClass) = HeroFrame(dc) {
    Column(Modifier.align(Alignment.CenterStart)) {
        HeroTag("EN CE MOMENT")
        Row(Modifier.padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            LocalChannelLogo(e.channel, Modifier.size(64.dp, 40.dp), e.channel.categoryName.orEmpty())
            Text(e.channel.name, Modifier.padding(start = 12.dp), color = Muted, fontWeight = FontWeight.Bold)
        }
        Text(e.programme.title.orEmpty(), color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Black)
        Text(e.programme.description.orEmpty(), Modifier.padding(vertical = 6.dp), color = Color.White.copy(alpha = .8f), maxLines = 2)
        RedButton("▶ REGARDER") { onPlay(e.channel) }
    }
}

@Composable
fun HeroMedia(item: StreamItem, label: String, onPlay: (StreamItem) -> Unit, dc: DeviceClass) = HeroFrame(dc, item.image) {
    Column(Modifier.align(Alignment.CenterStart)) {
        HeroTag(label)
        Text(item.name, Modifier.padding(vertical = 10.dp), color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Black)
        RedButton(if (item.kind == "series") "▶ VOIR LA SÉRIE" else "▶ REGARDER") { onPlay(item) }
    }
}

@Composable
fun HeroFallback(item: StreamItem?, onPlay: (StreamItem) -> Unit, dc: DeviceClass) = HeroFrame(dc) {
    Column(Modifier.align(Alignment.CenterStart)) {
        Text("Bienvenue sur Calnoria TV", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Black)
        if (item != null) {
            Text("Commencez avec ${item.name}", Modifier.padding(vertical = 10.dp), color = Muted)
            RedButton("▶ REGARDER") { onPlay(item) }
        }
    }
}

/** Epoch seconds of an EPG timestamp as "HH:mm", "" when it is not a number. */
fun epgTime(seconds: String?): String =
    seconds?.toLongOrNull()?.let { SimpleDateFormat("HH:mm", Locale.FRANCE).format(Date(it * 1000)) }.orEmpty()
