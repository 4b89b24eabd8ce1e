/*
 * Draws horizontal shelves of content cards, together with the cards' images. Shelf builds one
 * ShelfItemContent for the whole row and invokes it for each index. ContentCard sizes itself by
 * device class and shows a poster for films and series, or a channel logo otherwise.
 * LocalChannelLogo asks several logo sources in a fixed order and shows the channel's initials
 * until one of them gives an image model.
 */
package tv.calnoria.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A titled row of cards; nothing at all when there are no items. */
@Composable
fun Shelf(title: String, items: List<StreamItem>, onPlay: (StreamItem) -> Unit, dc: DeviceClass, sports: Boolean = false) {
    // Returns before any layout, so an empty shelf takes no space, not even for its title.
    if (items.isEmpty()) return
    val content = ShelfItemContent(items, onPlay, dc, sports)
    Column(Modifier.padding(vertical = 10.dp)) {
        Text(title, modifier = Modifier.padding(start = 4.dp, bottom = 8.dp), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Each key joins kind, stream id and series id, for example "movie:12:null". Because
            // the kind is included, a channel and a film with the same id get different keys.
            items(
                count = items.size,
                key = ShelfItemsKey({ "${it.kind}:${it.stream_id}:${it.series_id}" }, items),
                contentType = ShelfItemsContentType(ShelfItemsDefaultContentType, items),
            ) { i -> with(content) { invoke(i) } }
        }
    }
}

/** A channel, film or series card: logo or poster and name; a click plays it or opens it. */
@Composable
fun ContentCard(item: StreamItem, onPlay: (StreamItem) -> Unit, dc: DeviceClass, sports: Boolean) {
    val focused = remember { mutableStateOf(false) }
    // The base width per device class; a sports card is 1.4 times wider, so a TV sports card is
    // 190 × 1.4 = 266 dp.
    val width = when (dc) { DeviceClass.TV -> 190.dp; DeviceClass.TABLET -> 160.dp; DeviceClass.PHONE -> 130.dp }
    // Films and series get a 2:3 poster box; every other kind gets a 16:9 box with a logo.
    val poster = item.kind == "movie" || item.kind == "series"
    // The border is drawn transparent when not focused, so gaining focus only changes its colour
    // and never the card's size.
    Column(
        Modifier
            .width(if (sports) width * 1.4f else width)
            .clip(RoundedCornerShape(12.dp))
            .background(CardBg)
            .border(2.dp, if (focused.value) Color.White else Color.Transparent, RoundedCornerShape(12.dp))
            .onFocusChanged(FocusStateListener(focused))
            .clickable { onPlay(item) }
    ) {
        // The dark background fills the box while the poster or logo is still loading, or when the
        // card shows initials.
        Box(Modifier.fillMaxWidth().aspectRatio(if (poster) 2f / 3f else 16f / 9f).background(Color(0xFF0E131D)), contentAlignment = Alignment.Center) {
            if (poster) AsyncImage(item.image, item.name, Modifier.fillMaxWidth(), contentScale = ContentScale.Crop)
            else LocalChannelLogo(item, Modifier.fillMaxWidth(0.6f).aspectRatio(16f / 9f), item.categoryName.orEmpty())
            // The SPORT badge is aligned to the top-left corner over the image.
            if (sports) Text("SPORT", Modifier.align(Alignment.TopStart).padding(6.dp).background(Red, RoundedCornerShape(4.dp)).padding(horizontal = 5.dp), color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }
        // Sports cards allow a third line of name, since match names run long; anything past the
        // line limit ends with an ellipsis.
        Text(
            item.name, Modifier.padding(8.dp), color = Color.White, fontSize = 13.sp,
            maxLines = if (sports) 3 else 2, overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The channel's logo: the bundled assets first, then the logo files kept from the stream icon, the
 * logo index and the channel pages; the channel's initials while none is found.
 */
@Composable
fun LocalChannelLogo(item: StreamItem, modifier: Modifier, categoryName: String) {
    val ctx = LocalContext.current
    // Keyed on stream id and name, so a reused card reloads for another channel. The first two
    // sources are asked on the calling context and the three stores on the IO dispatcher. The
    // first non-null result wins, and an all-null result leaves the initials.
    val logo by produceState<Any?>(null, item.stream_id, item.name) {
        value = OfflineCalnoriaLogos.channel(ctx, item.name) ?: BundledChannelLogos.resolve(ctx, item.name)
            ?: withContext(Dispatchers.IO) {
                LocalLogoStore.ensure(ctx, item)
                    ?: CalnoriaChannelLogoStore.ensure(ctx, item.name, categoryName)
                    ?: FootMercatoChannelLogoStore.ensure(ctx, item.name, categoryName)
            }
    }
    val model = logo
    if (model != null) {
        AsyncImage(model, item.name, modifier, contentScale = ContentScale.Fit)
    } else {
        Box(modifier.clip(RoundedCornerShape(6.dp)).background(CardBg), contentAlignment = Alignment.Center) {
            // Takes the first letter of the first two non-blank words, in upper case. For example,
            // "canal  plus sport" gives "CP"; the filter drops the empty piece that a double space
            // leaves. A blank name gives empty text.
            Text(item.name.split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1) }.uppercase(), color = Muted, fontWeight = FontWeight.Bold)
        }
    }
}
